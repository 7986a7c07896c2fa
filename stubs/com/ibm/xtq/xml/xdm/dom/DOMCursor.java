// Stands in for the runtime's XML store that hands cursors to the instructions.
package com.ibm.xtq.xml.xdm.dom;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.XDMCursor_isReverseEnumerated;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cursor on one axis of a node of a DOM tree: self, child, parent, attribute or ancestor, the
 * last nearest first (reverse-enumerated) until setDocOrdered.
 */
public class DOMCursor implements XDMCursor, XDMCursor_isReverseEnumerated {
    /** Any node kind */
    private static final int ANY_NODE = 0;

    private final Node m_context;

    private final int m_axis;

    private final int m_nodeKind;

    private List<Node> m_nodes = new ArrayList<Node>();

    private int m_index;

    private boolean m_docOrdered;

    public DOMCursor(Node context, int axis, int nodeKind) {
        m_context = context;
        m_axis = axis;
        m_nodeKind = nodeKind;
        if (axis == SELF) {
            m_nodes.add(context);
        } else if (axis == CHILD) {
            for (Node n = context.getFirstChild(); n != null; n = n.getNextSibling()) {
                m_nodes.add(n);
            }
        } else if (axis == ATTRIBUTE) {
            NamedNodeMap attributes = context.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                m_nodes.add(attributes.item(i));
            }
        } else {
            for (Node n = parentOf(context); n != null; n = axis == PARENT ? null : parentOf(n)) {
                m_nodes.add(n);
            }
        }
        m_nodes.removeIf(n -> nodeKind != ANY_NODE && n.getNodeType() != nodeKind);
    }

    /** A cursor on the document element of the XML text. */
    public static DOMCursor parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        return new DOMCursor(root, SELF, ANY_NODE);
    }

    private static Node parentOf(Node node) {
        return node instanceof Attr ? ((Attr) node).getOwnerElement() : node.getParentNode();
    }

    /** The node of any cursor on this store. */
    public static Node nodeOf(XDMCursor cursor) {
        return ((DOMCursor) cursor.singleNode()).getNode();
    }

    public Node getNode() {
        return m_nodes.get(m_index);
    }

    public XDMCursor singleNode() {
        return new DOMCursor(getNode(), SELF, ANY_NODE);
    }

    public boolean nextNode() {
        if (m_index + 1 >= m_nodes.size()) {
            return false;
        }
        m_index++;
        return true;
    }

    public void resetIteration() {
        m_index = 0;
    }

    public boolean isEmpty() {
        return m_nodes.isEmpty();
    }

    public boolean isReverseEnumerated() {
        return m_axis == ANCESTOR && !m_docOrdered;
    }

    public boolean isDocOrdered() {
        return !isReverseEnumerated();
    }

    public boolean setDocOrdered() {
        if (isReverseEnumerated()) {
            m_nodes = new ArrayList<Node>(m_nodes);
            Collections.reverse(m_nodes);
            m_docOrdered = true;
        }
        m_index = 0;
        return true;
    }

    public boolean isUniqueNodes() {
        return true;
    }

    public XDMCursor newContext(XDMCursor start) {
        return new DOMCursor(nodeOf(start), m_axis, m_nodeKind);
    }

    public int getAxis() {
        return m_axis;
    }

    public XDMCursor getAxisCursor(int axis) {
        return new DOMCursor(getNode(), axis, ANY_NODE);
    }

    public XDMCursor getTypedAxisCursor(int axis, int nodeKind) {
        return new DOMCursor(getNode(), axis, nodeKind);
    }

    public XDMCursor cloneWithReset() {
        DOMCursor copy = new DOMCursor(m_context, m_axis, m_nodeKind);
        if (m_docOrdered) {
            copy.setDocOrdered();
        }
        return copy;
    }

    public String getLocalName() {
        return getNode().getLocalName();
    }

    public int compareDocumentOrder(XDMCursor other) {
        Node node = nodeOf(other);
        if (getNode().isSameNode(node)) {
            return 0;
        }
        return (getNode().compareDocumentPosition(node) & Node.DOCUMENT_POSITION_FOLLOWING) != 0 ? -1 : 1;
    }
}
