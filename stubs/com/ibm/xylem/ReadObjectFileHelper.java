// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads back what WriteObjectFileHelper wrote. */
public class ReadObjectFileHelper {
    private final DataInputStream m_in;

    public ReadObjectFileHelper(InputStream in) {
        m_in = new DataInputStream(in);
    }

    public boolean readBoolean() throws IOException {
        return m_in.readBoolean();
    }

    public int readInt() throws IOException {
        return m_in.readInt();
    }

    public String readString() throws IOException {
        return m_in.readUTF();
    }

    /** Makes the named instruction class with its no-argument constructor, then lets it read itself. */
    public Instruction readInstruction(BindingEnvironment be) throws Exception {
        Instruction inst = (Instruction) Class.forName(readString()).newInstance();
        inst.read(this, be);
        return inst;
    }
}
