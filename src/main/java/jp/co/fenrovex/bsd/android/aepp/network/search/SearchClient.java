package jp.co.fenrovex.bsd.android.aepp.network.search;

import java.io.StringReader;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.network.CommandBuilder;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterConnection;
import jp.co.fenrovex.bsd.android.aepp.network.ResponseParser;

/**
 * Connects to one printer, fetches its capability and configuration replies, and keeps them for
 * the getters.
 */
public class SearchClient
{

    public SearchClient()
    {
        socket = new PrinterConnection();
        commandBuilder = new CommandBuilder();
        responseParser = new ResponseParser();
        capabilityReply = null;
        configurationReply = null;
    }

    // Sends the capability request and returns the raw reply, or null on failure or timeout.
    private String fetchCapabilityReply(boolean requireJpeg)
    {
        String s;
        try
        {
            // A partial send counts as failure, since the printer would receive a truncated
            // request.
            byte command[] = commandBuilder.getCapabilityXml().getBytes();
            if(socket.sendData(command, 0, command.length) < command.length)
                throw new Exception();
            IntervalTimer intervaltimer = new IntervalTimer();
            // Polls until the parser reports the capability reply complete; every exception,
            // timeout included, ends in a null result.
            do {
                if(intervaltimer.checkElapsed())
                    throw new Exception();
                ByteUtils.sleepShortly();
                byte received[] = socket.readStatus();
                if(received == null)
                    throw new Exception();
                String text = new String(received, 0, received.length, "UTF-8");
                responseParser.parse(new StringReader(text));
                // Only the most recent read is kept; earlier chunks were fed to the parser but are
                // dropped from the returned text.
                s = text;
            } while(!responseParser.isCapabilityReady());
            // With requireJpeg set, a complete reply whose print settings do not list JPEG still counts
            // as failure.
            if(requireJpeg && !responseParser.getPrintSettings().supportsJpeg())
                s = null;
        }
        catch(Exception exception)
        {
            s = null;
        }
        return s;
    }

    // Sends the configuration request and returns the raw reply, or null on failure or timeout.
    private String fetchConfigurationReply()
    {
        String s;
        try
        {
            // This works like fetchCapabilityReply but waits for the configuration reply and has no
            // settings check.
            byte command[] = commandBuilder.getConfigurationXml().getBytes();
            if(socket.sendData(command, 0, command.length) < command.length)
                throw new Exception();
            IntervalTimer intervaltimer = new IntervalTimer();
            do {
                if(intervaltimer.checkElapsed())
                    throw new Exception();
                ByteUtils.sleepShortly();
                byte received[] = socket.readStatus();
                if(received == null)
                {
                    AppLog.log("");
                    throw new Exception();
                }
                String text = new String(received, 0, received.length, "UTF-8");
                responseParser.parse(new StringReader(text));
                // Only the last chunk read is returned, not the whole exchange.
                s = text;
            } while(!responseParser.isConfigurationReady());
        }
        catch(Exception exception)
        {
            s = null;
        }
        return s;
    }

    public String getCapabilityReply()
    {
        return capabilityReply;
    }

    public String getConfigurationReply()
    {
        return configurationReply;
    }

    /**
     * Returns true only when both replies arrive. A null address returns false without connecting.
     */
    public boolean runSearch(String ip)
    {
       if(ip == null){
           return false;
       }
        int connectResult = socket.connectDefault(ip, false);       
        if(connectResult != 0){
            return false;
        }
        // The configuration is requested only after the capability reply succeeds, on the same
        // connection. A new parser per printer, so no reply of the printer before counts as ready.
        responseParser = new ResponseParser();
        capabilityReply = fetchCapabilityReply(true);       
        if(capabilityReply == null){
            socket.disconnect();
            return false;
        }
        configurationReply = fetchConfigurationReply();
        // Once connected, the connection is closed on every path. capabilityReply stays set even
        // when this step fails.
        if(configurationReply == null){
            socket.disconnect();
            return false;
        }
        socket.disconnect();
       return true;
    }

    private CommandBuilder commandBuilder;
    private ResponseParser responseParser;
    private String configurationReply;
    private PrinterConnection socket;
    private String capabilityReply;
}
