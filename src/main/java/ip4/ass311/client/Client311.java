/*
 * Runs a two-screen chat MIDlet. startApp shows the connection form, and commands from either form
 * come back to commandAction, which exits, calls connect or calls the abstract send. Subclasses
 * supply send and can extend connect, and getChatScreen gives them the single chat form.
 */
package ip4.ass311.client;

import ip4.ass311.client.gui.ChatScreen;
import ip4.ass311.client.gui.ConnectorScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Chat MIDlet: shows the connection screen first, the chat screen once connected, and hands the
 * screens' commands to connect, send and destroyApp.
 */
public abstract class Client311
    extends MIDlet
    implements CommandListener
{
    /**
     * Both screens are built with this MIDlet as their command listener, so their buttons arrive
     * at commandAction.
     */
    private final ConnectorScreen connectorScreen = new ConnectorScreen( this );

    private final ChatScreen chatScreen = new ChatScreen( this );

    protected void startApp()
        throws MIDletStateChangeException
    {
        Display.getDisplay( this ).setCurrent( connectorScreen );
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp( boolean unconditional )
        throws MIDletStateChangeException
    {
    }

    protected void connect( ConnectorScreen connector )
    {
        // The base version only swaps screens and does not read the typed host or port.
        Display.getDisplay( this ).setCurrent( chatScreen );
    }

    protected abstract void send( ChatScreen chatScreen );

    protected ChatScreen getChatScreen()
    {
        return chatScreen;
    }

    public void commandAction( Command command, Displayable displayable )
    {
        if ( command.getCommandType() == Command.EXIT )
        {
            try
            {
                destroyApp( true );
            }
            catch ( MIDletStateChangeException e )
            {
                e.printStackTrace();
            }
            // This runs even when destroyApp throws MIDletStateChangeException, so Exit still ends
            // the MIDlet.
            notifyDestroyed();
        }
        else if ( displayable == connectorScreen )
        {
            connect( connectorScreen );
        }
        else
        {
            // Any non-Exit command from the chat screen ends up here, and on this screen that is
            // only Send.
            send( chatScreen );
        }
    }
}
