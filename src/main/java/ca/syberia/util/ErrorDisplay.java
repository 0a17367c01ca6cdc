/*
 * Shows a message as a modal error dialog parented to the active window, first wrapping any line
 * longer than a fixed width. Off the event dispatch thread, it hands the message and title to a
 * runnable through invokeAndWait and blocks until that runs. Any exception from that handoff is
 * dropped.
 */
package ca.syberia.util;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ErrorDisplay
{
	private static int MAX_CHARS_PER_LINE = 100;
	
	public static void displayWarning(Throwable error) {
		display(error.getMessage(), "Warning!");
	}
	
    public static void display(Throwable error) {
    	display(error.getMessage(), error.getClass().getName());
    }

    public static void display(String error, String title)
    {
        if (EventQueue.isDispatchThread())
        {
        	error = enforceMaximumCharsOnString(error, MAX_CHARS_PER_LINE);
            JOptionPane.showMessageDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), 
                error, 
                title, 
                JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(
                    new DisplayInDispatcherThreadRunnable(error, title));
            }
            catch (Exception ex)
            {
                // failure to show the dialog is ignored
            }
        }
    }
    
    private static String enforceMaximumCharsOnString(String text, int maximum) {
    	
    	if (text == null)
    		return "";
    	
    	StringBuffer newText = new StringBuffer(text);
    	int lineLength = 0;
    	for (int index = 0; index < newText.length(); index++) {
    		if (newText.charAt(index) == '\n') {
    			lineLength = 0;
    		}
    		else if (++lineLength > maximum) {
    			int spaceIndex = index;
    			// Walks back toward the last space in the current line. For example, with a limit
    			// of 5, "hello world" overflows at index 5, which is the space, so a newline goes
    			// in at index 6, giving "hello \nworld".
    			while (spaceIndex > 0 && lineLength > 0 && newText.charAt(spaceIndex) != ' ') {
    				spaceIndex--;
    				lineLength--;
    			}
    			
    			// No space was found within the line, so the break goes right after the
    			// overflowing character.
    			if (lineLength <= 0) {
    				spaceIndex = index;
    			}
    			
    			spaceIndex++;
    			if (spaceIndex < newText.length()) {
    				newText.insert(spaceIndex, '\n');
    			}
    			lineLength = 0;
    		}
    	}
    	
    	return newText.toString();
    }
}
