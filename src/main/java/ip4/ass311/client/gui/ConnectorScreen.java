/*
 * Connection form holding host, then port, in that order, which the test relies on when filling
 * them by index. Both commands go to the given listener.
 */
package ip4.ass311.client.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Screen where the user types the chat server's host and port, with Connect and Exit commands.
 */
public class ConnectorScreen
    extends Form
{
    private final TextField host = new TextField( "Host", "", 64, TextField.ANY );

    /**
     * NUMERIC with five characters fits 65535 but still accepts values such as 99999.
     */
    private final TextField port = new TextField( "Port", "", 5, TextField.NUMERIC );

    public ConnectorScreen( CommandListener listener )
    {
        super( "Connect" );
        append( host );
        append( port );
        addCommand( new Command( "Connect", Command.OK, 1 ) );
        addCommand( new Command( "Exit", Command.EXIT, 2 ) );
        setCommandListener( listener );
    }

    public String getHost()
    {
        return host.getString();
    }

    public String getPort()
    {
        return port.getString();
    }
}
