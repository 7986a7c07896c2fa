// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.PrettyPrinter;
import com.ibm.xylem.ReadObjectFileHelper;
import com.ibm.xylem.ReductionHelper;
import com.ibm.xylem.Type;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.WriteObjectFileHelper;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.interpreter.Environment;
import org.apache.bcel.generic.InstructionHandle;

import java.io.IOException;
import java.util.LinkedList;

/** A reference to a variable: the leaf of every tree. */
public class IdentifierInstruction extends Instruction {
    private String m_variable;

    /** For reading from object files. */
    public IdentifierInstruction() {
    }

    public IdentifierInstruction(String variable) {
        m_variable = variable;
    }

    public String getVariable() {
        return m_variable;
    }

    /** The bound type, or null when the variable is unbound. */
    public Type getType(TypeEnvironment env, BindingEnvironment environment) {
        return environment.get(m_variable);
    }

    public Type typeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions)
            throws TypeCheckException {
        doDefaultTypeCheck(env, environment, inFunctions);
        if (m_cachedType == null) {
            throw new TypeCheckException("unbound variable " + m_variable);
        }
        return m_cachedType;
    }

    public Instruction cloneWithoutTypeInformation() {
        return new IdentifierInstruction(m_variable);
    }

    public void toString(PrettyPrinter printer, int tabDepth) {
        printer.printToken(m_variable, tabDepth);
    }

    public Object evaluate(Environment env, Function currentFunction, IDebuggerInterceptor debugger,
            boolean isTailEval) {
        return env.get(m_variable);
    }

    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker,
            String p_preferredVarNamePrefix, boolean p_needsPointer) {
        return m_variable;
    }

    public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker,
            String p_preferredVarNamePrefix, InstructionHandle caresAboutBabysitting, InstructionListBuilder fili) {
        fili.appendLoad(helper.getLocalSlot(m_variable));
    }

    public void write(WriteObjectFileHelper helper) throws IOException {
        helper.writeString(m_variable);
    }

    public void read(ReadObjectFileHelper helper, BindingEnvironment be) throws IOException {
        m_variable = helper.readString();
    }

    public boolean equals(Object o) {
        return o instanceof IdentifierInstruction && m_variable.equals(((IdentifierInstruction) o).m_variable);
    }

    /** Pushes the argument for a parameter of this name, else a copy of this reference. */
    public void generateReducedForm(ReductionHelper helper, Instruction[] params, BindingEnvironment rootBindings) {
        int index = helper.m_parameterNames.indexOf(m_variable);
        helper.push(index < 0 ? cloneWithoutTypeInformation() : params[index]);
    }
}
