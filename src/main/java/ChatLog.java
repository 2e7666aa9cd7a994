/*
 * Keeps all chat lines as {text, colour} pairs; GameView shows the last three.
 */
import java.util.Vector;

public class ChatLog {
    // {text, colour}, oldest first
    public Vector lines = new Vector();

    public void addLine(String text, int colour) {
        lines.addElement(new Object[] { text, new Integer(colour) });
    }
}
