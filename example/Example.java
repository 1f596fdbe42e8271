/*
 * Runs the library from the command line. It prints two descriptions of the MP3 file given first,
 * then plays that file on a Player whose listener hands each decoded buffer back to it. Next it
 * parses the XML file given second into a JXmlTree, writes that tree to the third path and shows
 * it fully expanded in a window. The XML work only begins once join() returns after playback, so
 * the two parts never overlap.
 */
import com.mivovan.lib.audio.AudioFileDescriptor;
import com.mivovan.lib.audio.MP3PlaylistItem;
import com.mivovan.lib.audio.Player;
import com.mivovan.lib.audio.PlayerListener;
import com.mivovan.lib.ui.JXmlTree;
import com.mivovan.lib.xml.io.XmlReader;
import com.mivovan.lib.xml.io.XmlTreeWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Describes and plays an MP3 file, then reads an XML file into a tree, writes the tree to a file
 * and shows it in a window. Arguments: MP3 file, XML file, output file.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        System.out.println(new AudioFileDescriptor(args[0]));
        System.out.println(new MP3PlaylistItem(args[0]));

        Player player = new Player();
        player.addPlayerListener(new PlayerListener() {
            public void stateChanged(Player player, int oldState, int newState) {
                System.out.println("state " + oldState + " -> " + newState);
            }
            public void progress(Player player, long progressMicroseconds) {
            }
            public void exception(Player player, Exception e) {
                e.printStackTrace();
            }
            // Each decoded buffer goes back to the player's write together with its length, the
            // same way PlayerTest's Recorder does.
            public void decoded(Player player, byte[] buffer, int length) {
                player.write(buffer, length);
            }
        });
        player.startPlay(new File(args[0]));
        player.join();

        JXmlTree tree = new JXmlTree();
        // try-with-resources closes the reader once parsing ends, and also when it throws.
        try (XmlReader reader = new XmlReader(new FileReader(args[1]))) {
            reader.read(tree);
        }
        // The tree is complete before it is written, and the writer is closed before the window
        // opens.
        try (XmlTreeWriter writer = new XmlTreeWriter(new FileWriter(args[2]))) {
            writer.write(tree);
        }

        // getRowCount grows as rows expand, so the loop reads it again on every pass. Rows
        // revealed by earlier expansions are opened too, which leaves the whole tree open.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
        JFrame frame = new JFrame(args[1]);
        // main has already returned while the window is showing, so closing the window is what
        // ends the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JScrollPane(tree));
        frame.setSize(400, 300);
        frame.setVisible(true);
    }
}
