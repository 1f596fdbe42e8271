/*
 * Builds a JTree from parser events. Each start tag becomes a child of the current node holding an
 * XmlTag, each end tag moves current back to its parent, and text sets the data of the current
 * tag. current is the only state the three callbacks share, so events must arrive in document
 * order for the nesting to come out right.
 */
package com.mivovan.lib.ui;

import com.mivovan.lib.xml.XmlTag;
import com.mivovan.lib.xml.parser.XmlParserCallback;

import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Swing tree of XmlTag nodes, built by XmlReader through the parser callbacks.
 */
public class JXmlTree extends JTree implements XmlParserCallback {

    /*
    ===========================================================================
    Methods
    ===========================================================================
    */

    public JXmlTree() {
        // The root is a plain node, so XmlTreeWriter writes only its children.
        super( new DefaultTreeModel( new DefaultMutableTreeNode()));
        // current starts at the root, so top-level tags become the root's children. Reading into
        // the same tree a second time adds nodes under wherever the last read left current.
        current = (DefaultMutableTreeNode) getModel().getRoot();
    }

    /**
     * Adds the tag under the current node and makes it current. The XML declaration gets no end
     * tag, so the rest of the document nests under it.
     */
    public void handleStartTag( String tag, AttributeSet attributes) {
        // The data is null at first; handleText fills it in later.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode( new XmlTag( tag, null, attributes));
        ((DefaultTreeModel) getModel()).insertNodeInto( node, current, current.getChildCount());
        // Making the new node current means the following tags nest inside it until an end tag
        // arrives.
        current = node;
    }

    /**
     * End tags are not matched against start tag names; any end tag closes the current node. For
     * example, "<a><b></a>" leaves current at a.
     */
    public void handleEndTag( String tag) {
        // A stand-alone end tag at the root leaves the root current.
        if ( current.getParent() != null)
            current = (DefaultMutableTreeNode) current.getParent();
    }

    /**
     * The parser reports empty text between tags; only non-empty text becomes the tag's data.
     */
    public void handleText( String text) {
        // The instanceof check skips text that arrives while the root is current, because the root
        // holds no XmlTag. nodeChanged tells the model's listeners, so a shown tree redraws the
        // node with its new data.
        if ( text.length() > 0 && current.getUserObject() instanceof XmlTag) {
            ((XmlTag) current.getUserObject()).setData( text);
            ((DefaultTreeModel) getModel()).nodeChanged( current);
        }
    }


    /*
    ===========================================================================
    Members
    ===========================================================================
    */

    private DefaultMutableTreeNode current; // node that new tags are added under
}
