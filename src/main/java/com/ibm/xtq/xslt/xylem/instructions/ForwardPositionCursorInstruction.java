/*
 * Wraps a cursor operand so that its nodes carry no duplicates and, when m_doSort is set, presents
 * them through a forward-position cursor. The flag chosen at construction selects between the two
 * pipelines, is kept through cloning and shows in the printed name. Both compiled forms, Java
 * source and BCEL bytecode, test the operand's isUniqueNodes and isDocOrdered at run time and skip
 * the duplicate filter when it is not needed. The interpreter applies that kind of test only in
 * the unsorted case.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.InstructionHandle;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMDupFilterCursor;
import com.ibm.xtq.xml.xdm.ref.XDMDupFilterNoSortCursor;
import com.ibm.xtq.xml.xdm.ref.XDMForwardPositionCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.ReductionHelper;
import com.ibm.xylem.Type;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.IdentifierInstruction;
import com.ibm.xylem.instructions.UnaryPrimopInstruction;
import com.ibm.xylem.interpreter.Debugger;
import com.ibm.xylem.interpreter.Environment;

import java.util.LinkedList;

public class ForwardPositionCursorInstruction  extends UnaryPrimopInstruction
{
    /**
     * True selects the duplicate filter followed by a forward-position cursor; false only removes
     * duplicates with the no-sort filter. The no-argument and one-operand constructors leave it
     * true.
     */
    boolean m_doSort = true;

        public ForwardPositionCursorInstruction() {}

        public ForwardPositionCursorInstruction(Instruction operand)
        {
            super(operand); // m_operand <-- parameter operand
            // The result is always a cursor, so the type is cached immediately.
            setCachedType (CursorType.s_cursorType);
        }

        public ForwardPositionCursorInstruction(boolean p_doSort, Instruction operand)
        {
            super(operand); // m_operand <-- parameter operand
            m_doSort = p_doSort;
            setCachedType (CursorType.s_cursorType);
        }

        public Instruction cloneWithoutTypeInformation()
        {
            // Passing m_doSort makes the copy keep the same pipeline.
            return new ForwardPositionCursorInstruction(m_doSort, m_operand.cloneWithoutTypeInformation());
        }

        public Type getType(TypeEnvironment env, BindingEnvironment environment)
     {
        return CursorType.s_cursorType;
     }

     public Type typeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions)
         throws TypeCheckException
     {
        doDefaultTypeCheck(env, environment, inFunctions);
        // The operand must unify with the cursor type, and the result is a cursor whatever the
        // flag is.
        env.unify(m_operand.typeCheck(env, environment, inFunctions), CursorType.s_cursorType, this);
        return CursorType.s_cursorType;
     }

         /* generate code for bcel */
        public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, InstructionHandle caresAboutBabysitting, InstructionListBuilder fili)
        {
            // The source cursor is pushed and then duplicated, so one copy is consumed by
            // isUniqueNodes while the other stays for a constructor or as the result.
            CursorType.generateWithCloneIfNeeded(m_operand, helper, tracker, fili);             // stack -- nodeList
            // dup nodeList
                fili.appendDUP();                                                                   // stack -- nodeList nodeList

            //// operand1 isUniqueNodes() and isDocOrdered() ?
            //// line 1
                fili.appendInvokeInterface(CursorType.s_className, "isUniqueNodes", BasicType.BOOLEAN); // XDMCursor.isUniqueNodes
		        if (m_doSort)
		        {
					// A cursor that is not unique jumps straight to the duplicate filter. A unique
					// one falls through to the isDocOrdered test: if it is ordered, the branch
					// skips the filter so the source itself feeds the forward-position cursor; if
					// not, control falls into the filter. Example: unique but unordered gives new
					// XDMForwardPositionCursor(new XDMDupFilterCursor(source)).
					BranchInstruction if_1 = fili.appendIfeq();                                         // condition - XDMCursor.isUniqueNodes ? (line 3) -- stack -- nodeList
					// line 2
					fili.appendDUP();                                                                   // stack -- nodeList nodeList
					fili.appendInvokeInterface(CursorType.s_className, "isDocOrdered", BasicType.BOOLEAN); // XDMCursor.isDocOrdered() return boolean, stack -- nodeList boolean
					// Both branch targets see only the source cursor on the stack, so either path
					// leaves exactly one cursor for the next constructor.
					BranchInstruction if_2 =fili.appendIfne();                                          // condition - XDMCursor.isDocOrdered() ? goto "line 5" -- stack -- nodeList
					// line 3, operand1 not isUniqueNodes() or not isDocOrdered()
					// *** if_1 target 
					if_1.setTarget(fili.appendNewAndInvokeConstructor(getDupFilterCursorClassName(), CursorType.s_bcelType ) ); // stack -- new XDMDupFilterCursor(nodeList)
					// line 5
					// *** if_2 target 
					if_2.setTarget(fili.appendNewAndInvokeConstructor
									(getForwardPositionCursorClassName(), 
									CursorType.s_bcelType) );                                              // stack -- new XDMForwardPositionCursor(...)
		        }
		        else
		        {
					// Unique nodes jump to the trailing NOP with the source still on the stack as
					// the result; otherwise the source is wrapped in the no-sort duplicate filter.
					// The NOP exists only as a branch target.
					BranchInstruction if_1 = fili.appendIfne();                                         // condition - XDMCursor.isUniqueNodes ? (end) -- stack -- nodeList
					// line 2, operand1 not isUniqueNodes()
					fili.appendNewAndInvokeConstructor(getDupFilterUniqueDocOrderedCursorClassName(), CursorType.s_bcelType);                                                                // stack -- new XDMDupFilterNoSortCursor(nodeList)
					// *** if_1 target
        	    	if_1.setTarget(fili.appendNOP()); // an empty END
        	    }
        }

    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, boolean p_needsPointer)
    {
        final TypeEnvironment env = tracker.m_typeEnvironment;
        // Cloned if needed, since the generated conditionals below read the same source expression
        // up to three times.
        String sourceCursor = CursorType.generateWithCloneIfNeeded(m_operand, helper, tracker);
        // Without sorting, a cursor reporting unique nodes is used as it is, else the no-sort filter.
        if (!m_doSort)
        {
            String noSortCursor = helper.generateNewLocalVariableName(p_preferredVarNamePrefix);
            // Produces src.isUniqueNodes() ? src : new <no-sort filter class>(src), the same
            // choice the bytecode makes.
            helper.appendAssignment(noSortCursor, getType(env, tracker.m_bindingEnvironment), sourceCursor + ".isUniqueNodes() ? " + sourceCursor + " : new " + getDupFilterUniqueDocOrderedCursorClassName() + "(" + sourceCursor + ")", tracker);
            return noSortCursor;
        }

        //dup
        String dupFilterCursor = helper.generateNewLocalVariableName(p_preferredVarNamePrefix);
        // Same test as the bytecode path: the source is kept only when it is both unique and in
        // document order; otherwise it is wrapped in XDMDupFilterCursor.
        helper.appendAssignment(dupFilterCursor, getType(env, tracker.m_bindingEnvironment), "(" + sourceCursor + ".isUniqueNodes() && " + sourceCursor + ".isDocOrdered()) ? (" + sourceCursor + ") : " + "new " + getDupFilterCursorClassName() + "(" + sourceCursor + ")", tracker);
        sourceCursor = dupFilterCursor;

        String forwordCursor = helper.generateNewLocalVariableName(p_preferredVarNamePrefix);
        // Wraps the result of the previous assignment, so the two assignments must stay in this
        // order.
        helper.appendAssignment(forwordCursor, getType(env, tracker.m_bindingEnvironment),  "new " + getForwardPositionCursorClassName() + "(" + sourceCursor + ")", tracker);
        return forwordCursor;
    }

    public Object evaluate(Environment env, Function currentFunction, IDebuggerInterceptor debugger, boolean isTailEval)
    {
        if (null != debugger)
        {
            debugger.enter(this, env, currentFunction);
        }
        // The operand value arrives as a CursorStream and is unwrapped.
        XDMCursor in = ((CursorStream)m_operand.evaluate(env, currentFunction, debugger, false)).getCursor();
        XDMCursor out = null;
        if (!m_doSort)
            out = in.isUniqueNodes() ? in : new XDMDupFilterNoSortCursor(in);
        else
        {
            // Here the sorting path always wraps the input in XDMDupFilterCursor, with no
            // uniqueness or order check, before building the forward-position cursor.
            XDMDupFilterCursor dup = new XDMDupFilterCursor(in);
            out = new XDMForwardPositionCursor(dup);
        }
         // The result is wrapped again as a CursorStream for the debugger exit hook and the
         // caller.
         return Debugger.leave(debugger, this, env, currentFunction, new CursorStream(out));
    }

    public String innerToString()
    {
        // The printed name differs by flag, so the two pipelines can be told apart in printed
        // output.
        return m_doSort ? "forward-position-cursor" : "forward-position-cursor-unsorted";
    }

    public Instruction cloneWithoutTypeInformation(Instruction p_child)
    {
        // Keeps m_doSort when rebuilding around a new child.
        return new ForwardPositionCursorInstruction(m_doSort, p_child);
    }  

    /**
     * The names come from class literals, so generated source and bytecode refer to the same
     * runtime types that evaluate constructs.
     */
    static final String getForwardPositionCursorClassName()
    {
        return XDMForwardPositionCursor.class.getName();
    }

    static final String getDupFilterCursorClassName()
    {
        return com.ibm.xtq.xml.xdm.ref.XDMDupFilterCursor.class.getName();
    }

    static final String getDupFilterUniqueDocOrderedCursorClassName()
    {
        return com.ibm.xtq.xml.xdm.ref.XDMDupFilterNoSortCursor.class.getName();
    }

    /**
     * Generate a reduced form of this cursor by delegating to the superclass.
     */
    public void generateReducedForm(ReductionHelper helper, Instruction[] params, BindingEnvironment rootBindings)
    {
        // no-op hook for an operand named "x"
        if (m_operand instanceof IdentifierInstruction && ((IdentifierInstruction)m_operand).getVariable().equals("x"))
        {
            int k = 0;
            k++;
            
        }
        // Reduction is passed on to the superclass with the same arguments.
        super.generateReducedForm(helper, params, rootBindings);
    }
}
