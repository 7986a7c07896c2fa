// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes instructions to an object file. */
public class WriteObjectFileHelper {
    private final DataOutputStream m_out;

    public WriteObjectFileHelper(OutputStream out) {
        m_out = new DataOutputStream(out);
    }

    public void writeBoolean(boolean value) throws IOException {
        m_out.writeBoolean(value);
    }

    public void writeInt(int value) throws IOException {
        m_out.writeInt(value);
    }

    public void writeString(String value) throws IOException {
        m_out.writeUTF(value);
    }

    /** Writes the instruction's class name, then the instruction itself. */
    public void writeInstruction(Instruction inst) throws IOException {
        writeString(inst.getClass().getName());
        inst.write(this);
    }
}
