// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.Instruction;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import org.apache.bcel.generic.Type;

/** Turns a stream of characters into a Java String in generated code. */
public class CharStreamToJavaStringInstruction {
    public static String generateJavaString(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker,
            Instruction operand, String p_preferredVarNamePrefix) {
        return tracker.generateConventionally(operand, helper) + ".toString()";
    }

    public static void generateJavaString(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker,
            Instruction operand, InstructionListBuilder fili) {
        tracker.generateConventionally(operand, helper, null, fili);
        fili.appendInvokeVirtual("java.lang.Object", "toString", Type.STRING);
    }
}
