// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.codegen;

import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;

/** The environments of one code generation, and the conventional way to generate an operand. */
public class CodeGenerationTracker {
    public final TypeEnvironment m_typeEnvironment;

    public final BindingEnvironment m_bindingEnvironment;

    public CodeGenerationTracker(TypeEnvironment typeEnvironment, BindingEnvironment bindingEnvironment) {
        m_typeEnvironment = typeEnvironment;
        m_bindingEnvironment = bindingEnvironment;
    }

    public String generateConventionally(Instruction inst, DataFlowCodeGenerationHelper helper) {
        return inst.generateCodeBasedOnDataFlow(helper, this, null, false);
    }

    public void generateConventionally(Instruction inst, BCELCodeGenerationHelper helper,
            String p_preferredVarNamePrefix, InstructionListBuilder fili) {
        inst.generateCode(helper, this, p_preferredVarNamePrefix, null, fili);
    }
}
