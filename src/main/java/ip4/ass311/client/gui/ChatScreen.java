/*
 * Chat form whose first item is the message field and second the status line. addMessage appends
 * each received text after them, so the form grows with every message.
 */
package ip4.ass311.client.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Chat screen: the message to send, a status line and, below them, each received message.
 */
public class ChatScreen
    extends Form
{
    /**
     * Messages longer than 256 characters cannot be typed.
     */
    private final TextField message = new TextField( "Message", "", 256, TextField.ANY );

    private final StringItem status = new StringItem( "Status", "" );

    public ChatScreen( CommandListener listener )
    {
        super( "Chat" );
        append( message );
        append( status );
        addCommand( new Command( "Send", Command.OK, 1 ) );
        addCommand( new Command( "Exit", Command.EXIT, 2 ) );
        setCommandListener( listener );
    }

    public String getMessage()
    {
        return message.getString();
    }

    public void setStatus( String text )
    {
        status.setText( text );
    }

    public void addMessage( String text )
    {
        // Form.append(String) adds a StringItem with no label, and the test reads those from index
        // 1 onward.
        append( text );
    }
}
