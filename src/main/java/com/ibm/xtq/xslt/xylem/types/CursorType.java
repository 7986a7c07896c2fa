/*
 * The single cursor type, backed by XDMCursor, together with the two code-generation paths that
 * copy a variable's cursor before it is used. Both paths copy only for an IdentifierInstruction
 * operand; any other operand's cursor is used as generated.
 */
package com.ibm.xtq.xslt.xylem.types;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.Type;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.IdentifierInstruction;
import org.apache.bcel.generic.ObjectType;

/**
 * The type of cursors.
 */
public class CursorType extends Type {
    public static final String s_className = XDMCursor.class.getName();

    public static final ObjectType s_bcelType = new ObjectType(s_className);

    public static final CursorType s_cursorType = new CursorType();

    private CursorType() {
        super("cursor", s_className);
    }

    /**
     * Generates the operand and returns the variable holding its cursor. A variable's cursor may
     * be shared, so it is taken through cloneWithReset().
     */
    public static String generateWithCloneIfNeeded(Instruction inst, DataFlowCodeGenerationHelper helper,
            CodeGenerationTracker tracker) {
        String cursor = tracker.generateConventionally(inst, helper);
        // For a variable, a new local is assigned from the reset clone, so the generated code
        // iterates the copy and leaves the variable's cursor where it was.
        if (!(inst instanceof IdentifierInstruction)) {
            return cursor;
        }
        String copy = helper.generateNewLocalVariableName(cursor);
        helper.appendAssignment(copy, s_cursorType, cursor + ".cloneWithReset()", tracker);
        return copy;
    }

    /** Leaves the operand's cursor on the stack, a variable's through cloneWithReset(). */
    public static void generateWithCloneIfNeeded(Instruction inst, BCELCodeGenerationHelper helper,
            CodeGenerationTracker tracker, InstructionListBuilder builder) {
        tracker.generateConventionally(inst, helper, null, builder);
        // The call pops the variable's cursor and pushes its copy, so the stack depth is the same
        // with or without it.
        if (inst instanceof IdentifierInstruction) {
            builder.appendInvokeInterface(s_className, "cloneWithReset", s_bcelType);
        }
    }
}
