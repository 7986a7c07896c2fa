// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.Instruction;

/** An operation on three operands. */
public abstract class TernaryPrimopInstruction extends PrimopInstruction {
    protected Instruction m_operand1;

    protected Instruction m_operand2;

    protected Instruction m_operand3;

    public TernaryPrimopInstruction() {
    }

    public TernaryPrimopInstruction(Instruction operand1, Instruction operand2, Instruction operand3) {
        m_operand1 = operand1;
        m_operand2 = operand2;
        m_operand3 = operand3;
    }

    public abstract Instruction cloneWithoutTypeInformation(Instruction operand1, Instruction operand2,
            Instruction operand3);

    protected Instruction[] getOperands() {
        return new Instruction[] { m_operand1, m_operand2, m_operand3 };
    }

    protected void setOperands(Instruction[] operands) {
        m_operand1 = operands[0];
        m_operand2 = operands[1];
        m_operand3 = operands[2];
    }

    protected Instruction cloneWithOperands(Instruction[] operands) {
        return cloneWithoutTypeInformation(operands[0], operands[1], operands[2]);
    }
}
