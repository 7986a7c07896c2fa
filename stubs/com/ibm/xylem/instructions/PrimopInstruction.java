// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.ReadObjectFileHelper;
import com.ibm.xylem.ReductionHelper;
import com.ibm.xylem.WriteObjectFileHelper;

import java.io.IOException;
import java.util.Arrays;

/** What the unary, binary and ternary primitive operations share: their operands. */
public abstract class PrimopInstruction extends Instruction {
    protected abstract Instruction[] getOperands();

    protected abstract void setOperands(Instruction[] operands);

    /** A copy of this instruction over the given operands, as cloneWithoutTypeInformation makes it. */
    protected abstract Instruction cloneWithOperands(Instruction[] operands);

    public void write(WriteObjectFileHelper helper) throws IOException {
        Instruction[] operands = getOperands();
        for (int i = 0; i < operands.length; i++) {
            helper.writeInstruction(operands[i]);
        }
    }

    public void read(ReadObjectFileHelper helper, BindingEnvironment be) throws Exception {
        Instruction[] operands = getOperands();
        for (int i = 0; i < operands.length; i++) {
            operands[i] = helper.readInstruction(be);
        }
        setOperands(operands);
    }

    /** Same class and equal operands. */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Arrays.equals(getOperands(), ((PrimopInstruction) o).getOperands());
    }

    /** Reduces the operands, then pushes a copy of this instruction over them. */
    public void generateReducedForm(ReductionHelper helper, Instruction[] params, BindingEnvironment rootBindings) {
        Instruction[] operands = getOperands();
        for (int i = 0; i < operands.length; i++) {
            operands[i].generateReducedForm(helper, params, rootBindings);
        }
        for (int i = operands.length - 1; i >= 0; i--) {
            operands[i] = helper.pop();
        }
        helper.push(cloneWithOperands(operands));
    }
}
