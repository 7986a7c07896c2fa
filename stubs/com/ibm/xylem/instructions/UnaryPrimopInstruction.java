// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.instructions;

import com.ibm.xylem.Instruction;
import com.ibm.xylem.PrettyPrinter;

/** An operation on one operand, printed as (name operand). */
public abstract class UnaryPrimopInstruction extends PrimopInstruction {
    protected Instruction m_operand;

    public UnaryPrimopInstruction() {
    }

    public UnaryPrimopInstruction(Instruction operand) {
        m_operand = operand;
    }

    public abstract Instruction cloneWithoutTypeInformation(Instruction operand);

    public abstract String innerToString();

    public void toString(PrettyPrinter printer, int tabDepth) {
        printer.printFormOpen(innerToString(), tabDepth);
        m_operand.toString(printer, tabDepth + 1);
        printer.printFormClose(tabDepth);
    }

    protected Instruction[] getOperands() {
        return new Instruction[] { m_operand };
    }

    protected void setOperands(Instruction[] operands) {
        m_operand = operands[0];
    }

    protected Instruction cloneWithOperands(Instruction[] operands) {
        return cloneWithoutTypeInformation(operands[0]);
    }
}
