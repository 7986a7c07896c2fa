// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.codegen.bcel;

import org.apache.bcel.Const;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

/** Builds the bytecode of a method on a constant pool. */
public class InstructionListBuilder {
    private final InstructionList m_list = new InstructionList();

    private final ConstantPoolGen m_constantPool;

    private final InstructionFactory m_factory;

    public InstructionListBuilder(ConstantPoolGen constantPool) {
        m_constantPool = constantPool;
        m_factory = new InstructionFactory(constantPool);
    }

    public InstructionList getInstructionList() {
        return m_list;
    }

    public InstructionHandle appendNew(String className) {
        return m_list.append(m_factory.createNew(className));
    }

    public InstructionHandle appendDUP() {
        return m_list.append(InstructionConst.DUP);
    }

    /** Loads the object in the local slot. */
    public void appendLoad(int slot) {
        m_list.append(InstructionFactory.createLoad(Type.OBJECT, slot));
    }

    public void appendConstant(int value) {
        m_list.append(new PUSH(m_constantPool, value));
    }

    public void appendConstant(boolean value) {
        m_list.append(new PUSH(m_constantPool, value));
    }

    public void appendInvokeInterface(String className, String method, Type returnType) {
        m_list.append(m_factory.createInvoke(className, method, returnType, Type.NO_ARGS, Const.INVOKEINTERFACE));
    }

    public void appendInvokeVirtual(String className, String method, Type returnType) {
        m_list.append(m_factory.createInvoke(className, method, returnType, Type.NO_ARGS, Const.INVOKEVIRTUAL));
    }

    public void appendInvokeConstructor(String className, Type[] argTypes) {
        m_list.append(m_factory.createInvoke(className, "<init>", Type.VOID, argTypes, Const.INVOKESPECIAL));
    }

    /** Builds a className from the argument already on the stack; returns the NEW's handle. */
    public InstructionHandle appendNewAndInvokeConstructor(String className, Type argType) {
        InstructionHandle handle = appendNew(className);
        m_list.append(InstructionConst.DUP_X1);
        m_list.append(InstructionConst.SWAP);
        appendInvokeConstructor(className, new Type[] { argType });
        return handle;
    }

    public BranchInstruction appendIfne() {
        return appendBranch(Const.IFNE);
    }

    public BranchInstruction appendIfeq() {
        return appendBranch(Const.IFEQ);
    }

    public BranchInstruction appendGoto() {
        return appendBranch(Const.GOTO);
    }

    /** The branch's target is set by the caller. */
    private BranchInstruction appendBranch(short opcode) {
        BranchInstruction branch = InstructionFactory.createBranchInstruction(opcode, null);
        m_list.append(branch);
        return branch;
    }

    public InstructionHandle appendNOP() {
        return m_list.append(InstructionConst.NOP);
    }
}
