// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.interpreter.Environment;
import org.apache.bcel.generic.InstructionHandle;

import java.io.IOException;
import java.util.LinkedList;

/**
 * A node of an instruction tree: it type-checks, prints, evaluates, generates Java source or
 * bytecode, is written to and read from object files, and reduces.
 */
public abstract class Instruction {
    /** The type set at construction or by the last type check. */
    protected Type m_cachedType;

    public void setCachedType(Type type) {
        m_cachedType = type;
    }

    public abstract Type getType(TypeEnvironment env, BindingEnvironment environment);

    public abstract Type typeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions)
            throws TypeCheckException;

    /** Stores the instruction's own type as its cached type. */
    protected void doDefaultTypeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions) {
        setCachedType(getType(env, environment));
    }

    public abstract Instruction cloneWithoutTypeInformation();

    public abstract void toString(PrettyPrinter printer, int tabDepth);

    /** The printed form of the tree. */
    public String toString() {
        PrettyPrinter printer = new PrettyPrinter();
        toString(printer, 0);
        return printer.toString();
    }

    public abstract Object evaluate(Environment env, Function currentFunction, IDebuggerInterceptor debugger,
            boolean isTailEval);

    /** Appends the statements that compute this instruction and returns the variable holding the result. */
    public abstract String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper,
            CodeGenerationTracker tracker, String p_preferredVarNamePrefix, boolean p_needsPointer);

    /** Appends the bytecode that leaves this instruction's value on the operand stack. */
    public abstract void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker,
            String p_preferredVarNamePrefix, InstructionHandle caresAboutBabysitting, InstructionListBuilder fili);

    public abstract void write(WriteObjectFileHelper helper) throws IOException;

    public abstract void read(ReadObjectFileHelper helper, BindingEnvironment be) throws Exception;

    /** Pushes on the helper's stack this tree with the parameters replaced by params. */
    public abstract void generateReducedForm(ReductionHelper helper, Instruction[] params,
            BindingEnvironment rootBindings);
}
