/*
 * Reads XML text through XmlReader, either into a JXmlTree or into a plain XmlParserCallback, and
 * checks the nodes and events produced. It also checks the text XmlTreeWriter writes, that this
 * text comes out the same after a second read and write, and that a '<' inside a tag is refused.
 * The helpers take and return strings, so each case states its whole input and expected output.
 */
package com.mivovan.lib.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.text.AttributeSet;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import com.mivovan.lib.ui.JXmlTree;
import com.mivovan.lib.xml.io.XmlReader;
import com.mivovan.lib.xml.io.XmlTreeWriter;
import com.mivovan.lib.xml.parser.IllegalCharacterException;
import com.mivovan.lib.xml.parser.XmlParserCallback;

public class XmlTreeTest {

    /**
     * Reading into a tree the caller supplies lets listeners be attached to it first.
     */
    static JXmlTree read(JXmlTree tree, String xml) throws Exception {
        new XmlReader(new StringReader(xml)).read(tree);
        return tree;
    }

    static JXmlTree read(String xml) throws Exception {
        return read(new JXmlTree(), xml);
    }

    static String write(JXmlTree tree) throws Exception {
        StringWriter text = new StringWriter();
        // The text is taken only after the writer is closed, so all output is in the StringWriter.
        try (XmlTreeWriter writer = new XmlTreeWriter(text)) {
            writer.write(tree);
        }
        return text.toString();
    }

    @Test
    public void readsShowsAndWritesBack() throws Exception {
        JXmlTree tree = new JXmlTree();
        // the tree is shown as its model tells of new nodes
        List<String> shown = new ArrayList<>();
        tree.getModel().addTreeModelListener(new TreeModelListener() {
            // Inserts and changes are both recorded, so a tag with text appears once when inserted
            // and again with its data when handleText sets it.
            public void treeNodesInserted(TreeModelEvent e) { shown.add(e.getChildren()[0].toString()); }
            public void treeNodesChanged(TreeModelEvent e) { shown.add(e.getChildren()[0].toString()); }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { }
        });
        read(tree, String.join("\n",
                "<?xml version=\"1.0\"?>",
                "<!DOCTYPE note>",
                "<note id=\"7\">",
                "  <!-- a comment -->",
                "  <to>Tove &amp; Jani</to>",
                "  <body>a &lt; b</body>",
                "  <catalog name=\"Winter &amp; Spring\"/>",
                "  <br/>",
                "</note>"));

        // The declaration and DOCTYPE become nodes, but the comment does not. Each element with
        // text appears first bare and then with its data, with entities already turned into
        // characters. The self-closing tags become nodes with no data.
        assertEquals("[?xml [version=1.0], !DOCTYPE note , note [id=7], to, to: Tove & Jani, body, body: a < b,"
                + " catalog [name=Winter & Spring], br]", shown.toString());
        // Output indents two spaces per level, and because the declaration has no end tag, the
        // whole document nests under it. Entities are escaped again, lines end with the platform
        // separator, and the text ends with two separators.
        String written = write(tree);
        assertEquals(String.join(System.lineSeparator(),
                "<?xml version=\"1.0\" ?>",
                "  <!DOCTYPE note >",
                "  <note id=\"7\" >",
                "    <to>Tove &amp; Jani</to>",
                "    <body>a &lt; b</body>",
                "    <catalog name=\"Winter &amp; Spring\" />",
                "    <br/>",
                "  </note>",
                "", ""), written);
        // Reading the written text and writing it again gives the same text, so the format is
        // stable after one pass.
        assertEquals(written, write(read(written)));
    }

    @Test
    public void parserRules() throws Exception {
        // a comment reports nothing; a self-closing tag is a start and an end
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) read("<!-- a comment --><img src=\"x\"/><p/>").getModel().getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("img [src=x]", root.getChildAt(0).toString());
        assertEquals(0, root.getChildAt(0).getChildCount());

        // each event as the reader hands it on
        List<String> events = new ArrayList<>();
        // The events show text passed on as written, apart from references: the line break stays,
        // &#65; and &#x42; become characters, and &nbsp; is left as written. An empty text event
        // comes before each tag, and "<br />" with a space still gives a start and an end.
        new XmlReader(new StringReader("<a\nhref=\"p?q=1\">Tove\nJani &#65;&#x42;&nbsp;</a><img src=\"x\"/><br />")).read(new XmlParserCallback() {
            public void handleStartTag(String tag, AttributeSet attributes) { events.add("<" + tag + " " + attributes); }
            public void handleEndTag(String tag) { events.add("/" + tag); }
            public void handleText(String text) { events.add(text); }
        });
        assertEquals("[, <a href=p?q=1 , Tove\nJani AB&nbsp;, /a, , <img src=x , /img, , <br , /br]", events.toString());

        // A '<' inside an open tag must raise IllegalCharacterException; if read returns normally,
        // the next line fails the test.
        try {
            read("<a <b>");
            throw new AssertionError("'<' inside a tag was taken");
        } catch (IllegalCharacterException expected) {
        }
    }
}
