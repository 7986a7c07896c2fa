// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.Instruction;

/** An operation on two operands. */
public abstract class BinaryPrimopInstruction extends PrimopInstruction {
    protected Instruction m_operand1;

    protected Instruction m_operand2;

    public BinaryPrimopInstruction() {
    }

    public BinaryPrimopInstruction(Instruction operand1, Instruction operand2) {
        m_operand1 = operand1;
        m_operand2 = operand2;
    }

    public abstract Instruction cloneWithoutTypeInformation(Instruction operand1, Instruction operand2);

    protected Instruction[] getOperands() {
        return new Instruction[] { m_operand1, m_operand2 };
    }

    protected void setOperands(Instruction[] operands) {
        m_operand1 = operands[0];
        m_operand2 = operands[1];
    }

    protected Instruction cloneWithOperands(Instruction[] operands) {
        return cloneWithoutTypeInformation(operands[0], operands[1]);
    }
}
