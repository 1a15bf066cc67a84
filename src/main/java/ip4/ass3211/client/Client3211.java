/*
 * Adds a TCP socket transport to the chat MIDlet client it extends. connect builds a socket URL
 * from the connector screen's host and port and opens it on a background thread, so the calling
 * thread does not wait for the network. Once both streams are stored, readMessages starts a second
 * thread that passes each chunk it reads to the chat screen and keeps a running byte count on the
 * status line. send writes the typed message plus a newline to the shared output stream, and
 * destroyApp closes the output stream, then the input stream, then the connection. The streams are
 * volatile fields shared between these threads, and a null output stream means no connection is
 * open.
 */
package ip4.ass3211.client;

import ip4.ass311.client.Client311;
import ip4.ass311.client.gui.ChatScreen;
import ip4.ass311.client.gui.ConnectorScreen;
import ip4.ass312.client.Client312;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDletStateChangeException;

public class Client3211
    extends Client312
{
    /**
     * The connecting thread writes this field, and the reader thread, send and destroyApp read it,
     * which is why it is volatile; it is null before the connection opens and after destroyApp.
     */
    private volatile InputStream in = null;

    private volatile OutputStream out = null;

    /**
     * Set on the connecting thread only after Connector.open succeeds; destroyApp closes it if it
     * is present.
     */
    private StreamConnection connection = null;

    /**
     * Running total of bytes read across all chunks; only the reader thread updates it.
     */
    private int received = 0;

    protected void connect( final ConnectorScreen connector )
    {
        Thread thread = new Thread( new Runnable()
                                    {
                                        public void run()
                                        {
                                            String url = new StringBuffer(
                                                "socket://" ).append(
                                                connector.getHost() ).append(
                                                ":" ).append(
                                                connector.getPort() ).toString();
                                            try
                                            {

                                                connection = ( StreamConnection )Connector.open( url );
                                                // Both streams are stored before readMessages
                                                // starts, because the reader loop stops as soon as
                                                // getIn returns null.
                                                setIn( connection.openInputStream() );
                                                setOut( connection.openOutputStream() );
                                                readMessages();

                                            }
                                            catch ( SecurityException e )
                                            {

                                                // Connector.open throws SecurityException when the
                                                // platform denies network access; every failure path
                                                // here only reports on the status line and leaves
                                                // the streams null, so send keeps showing Not
                                                // connected.
                                                e.printStackTrace();
                                                getChatScreen().setStatus( " Connection failed" );
                                            }
                                            catch ( IllegalArgumentException e )
                                            {

                                                // Thrown when the URL is invalid, for example when
                                                // the port is empty or not a number.
                                                e.printStackTrace();
                                                getChatScreen().setStatus( " Connection failed" );
                                            }
                                            catch ( IOException e )
                                            {

                                                e.printStackTrace();
                                                getChatScreen().setStatus( " Connection failed" );
                                            }
                                        }
                                    } );
        thread.start();
        // Runs right after the thread starts, without waiting for the connection to open.
        super.connect( connector );
    }

    protected void readMessages()
    {
        Thread t = new Thread( new Runnable()
                               {
                                   public void run()
                                   {
                                       byte[] b = new byte[ 1024 ];
                                       // The loop runs until destroyApp clears the input stream, the
                                       // server closes the connection or a read fails.
                                       InputStream stream;
                                       while ( ( stream = getIn() ) != null )
                                       {
                                           try
                                           {
                                               // Blocks until data arrives and returns -1 at end of
                                               // stream; a return of 0 matches neither branch, so
                                               // the loop simply reads again.
                                               int read = stream.read( b );
                                               if ( read > 0 )
                                               {
                                                   // For example, chunks of 10 and then 5 bytes give
                                                   // the status Received: 5 bytes, 15 bytes totaly.
                                                   received += read;
                                                   getChatScreen().setStatus(
                                                       new StringBuffer(
                                                           " Received: " ).append(
                                                           read ).append(
                                                           " bytes, " ).append(
                                                           received ).append(
                                                           " bytes totaly" ).toString() );
                                                   // Each chunk is decoded with the platform default
                                                   // encoding and added as its own message, so text
                                                   // that arrives in pieces shows up as several
                                                   // entries.
                                                   getChatScreen().addMessage(
                                                       new String( b, 0, read ) );
                                               }
                                               else if ( read < 0 )
                                               {
                                                   getChatScreen().setStatus( " Connection closed" );
                                                   break;
                                               }
                                           }
                                           catch ( IOException e )
                                           {

                                               e.printStackTrace();
                                               getChatScreen().setStatus( " Connection lost" );
                                               break;
                                           }

                                       }
                                   }
                               } );
        t.start();
    }

    protected InputStream getIn()
    {
        return in;
    }

    protected void setIn( InputStream in )
    {
        this.in = in;
    }

    protected OutputStream getOut()
    {
        return out;
    }

    protected void setOut( OutputStream out )
    {
        this.out = out;
    }

    protected void send( ChatScreen chatScreen )
    {
        // The streams exist only once the connection is open.
        if ( getOut() == null )
        {
            chatScreen.setStatus( " Not connected" );
            return;
        }
        try
        {
            // The newline marks the end of each message on the stream; getBytes uses the platform
            // default encoding.
            String message = new StringBuffer(
                String.valueOf( chatScreen.getMessage() ) ).append( '\n' ).toString();
            byte[] b = message.getBytes();
            getOut().write( b );
            // flush sends the bytes at once instead of leaving them in a buffer.
            getOut().flush();
        }
        catch ( IOException e )
        {

            // A failed write is only logged, and the status line stays as it was.
            System.err.println( "Client3211.send(), ERROR sendimg message." );
            e.printStackTrace();
        }
    }

    protected void destroyApp( boolean unconditional )
        throws MIDletStateChangeException
    {
        try
        {
            // streams exist only once a connection has been opened
            if ( getOut() != null )
            {
                getOut().close();
                // Clearing the field makes any later send report Not connected.
                setOut( null );
            }
            if ( getIn() != null )
            {
                getIn().close();
                setIn( null );
            }
            if ( connection != null )
            {
                connection.close();
                connection = null;
            }
        }
        catch ( IOException e )
        {

            // A close failure is only logged, so destroyApp still returns normally instead of
            // throwing MIDletStateChangeException.
            e.printStackTrace();
        }
    }
}
