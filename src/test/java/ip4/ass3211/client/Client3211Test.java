/*
 * Starts the chat MIDlet in MicroEmulator's headless host and drives it as a user would, with a
 * local ServerSocket as the peer. Tests run in name order and share static state: test2 leaves the
 * accepted peer and the chat screen in place for test3 to test5, so those cannot run alone.
 */
package ip4.ass3211.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ip4.ass311.client.gui.ChatScreen;
import ip4.ass311.client.gui.ConnectorScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless host against a ServerSocket peer, one job a test,
 * in the order a user takes them.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class Client3211Test
{
    private static ServerSocket server;

    private static Socket peer;

    private static Client3211 client;

    @BeforeClass
    public static void startHost()
        throws Exception
    {
        // Port 0 picks a free port. A backlog of 1 is enough for the single connection, and accept
        // waits at most ten seconds.
        server = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
        server.setSoTimeout( 10000 );
        Headless.main( new String[] { "--appclassloader", "system", Client3211.class.getName() } );
        client = ( Client3211 )MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess( client ).getDisplayAccess();
    }

    private static void press( String label )
    {
        for ( Object ui : display().getCurrentUI().getCommandsUI() )
        {
            Command command = ( ( CommandUI )ui ).getCommand();
            // Takes the first command with this label and passes it to the listener with the
            // current screen, as a key press would.
            if ( command.getLabel().equals( label ) )
            {
                display().commandAction( command, display().getCurrent() );
                return;
            }
        }
        fail( "no command " + label + " on " + display().getCurrent() );
    }

    private static Form waitForScreen( Class screen )
        throws InterruptedException
    {
        // Polls every 50 ms up to 100 times, about five seconds, and then asserts, so a timeout
        // fails with the screen's class.
        for ( int i = 0; i < 100 && !screen.isInstance( display().getCurrent() ); i++ )
        {
            Thread.sleep( 50 );
        }
        assertTrue( "not shown: " + screen, screen.isInstance( display().getCurrent() ) );
        return ( Form )display().getCurrent();
    }

    private static void waitFor( String text )
        throws InterruptedException
    {
        Form chat = ( Form )display().getCurrent();
        for ( int i = 0; i < 100; i++ )
        {
            // Starts at index 1 to skip the message TextField. Every later item must be a
            // StringItem, and status and received texts are matched alike.
            for ( int j = 1; j < chat.size(); j++ )
            {
                if ( text.equals( ( ( StringItem )chat.get( j ) ).getText() ) )
                {
                    return;
                }
            }
            Thread.sleep( 50 );
        }
        fail( "not shown: " + text );
    }

    @Test
    public void test1StartShowsConnectorScreen()
        throws Exception
    {
        waitForScreen( ConnectorScreen.class );
        // Exit before any connection finds no streams to close.
        client.destroyApp( true );
    }

    @Test
    public void test2ConnectOpensSocketAndShowsChat()
        throws Exception
    {
        Form connector = waitForScreen( ConnectorScreen.class );
        // Opening and then closing a socket yields a port with nothing listening, so the first
        // connect should fail.
        ServerSocket closed = new ServerSocket( 0 );
        closed.close();
        ( ( TextField )connector.get( 0 ) ).setString( "127.0.0.1" );
        ( ( TextField )connector.get( 1 ) ).setString( String.valueOf( closed.getLocalPort() ) );
        press( "Connect" );
        waitForScreen( ChatScreen.class );
        // Matching is exact, so the leading space is part of the expected text.
        waitFor( " Connection failed" );
        press( "Send" );
        waitFor( " Not connected" );
        // After the failed attempt the chat screen stays shown, so the connector is put back by
        // hand before retrying with the listening port.
        Display.getDisplay( client ).setCurrent( connector );
        waitForScreen( ConnectorScreen.class );
        ( ( TextField )connector.get( 1 ) ).setString( String.valueOf( server.getLocalPort() ) );
        press( "Connect" );
        peer = server.accept();
        peer.setSoTimeout( 10000 );
        waitForScreen( ChatScreen.class );
    }

    @Test
    public void test3ReceiveShowsEachReadAndRunningTotal()
        throws Exception
    {
        OutputStream out = peer.getOutputStream();
        out.write( "hello".getBytes() );
        waitFor( "hello" );
        // Each read is reported with its own size and the running sum: 5, then 5 plus 3 gives 8.
        waitFor( " Received: 5 bytes, 5 bytes totaly" );
        out.write( "abc".getBytes() );
        waitFor( "abc" );
        waitFor( " Received: 3 bytes, 8 bytes totaly" );
        // Shutting down output sends end-of-stream, which the client reports as closed, while the
        // peer can still read.
        peer.shutdownOutput();
        waitFor( " Connection closed" );
    }

    @Test
    public void test4SendWritesOneLine()
        throws Exception
    {
        ( ( TextField )( ( Form )display().getCurrent() ).get( 0 ) ).setString( "hi there" );
        press( "Send" );
        BufferedReader reader = new BufferedReader( new InputStreamReader( peer.getInputStream() ) );
        // readLine returns only after a line terminator, so this also checks that the text is sent
        // as one line.
        assertEquals( "hi there", reader.readLine() );
    }

    @Test
    public void test5ExitClosesConnection()
        throws Exception
    {
        press( "Exit" );
        // -1 means the client closed its side, and both stream getters must then return null.
        assertEquals( -1, peer.getInputStream().read() );
        assertNull( client.getIn() );
        assertNull( client.getOut() );
    }
}
