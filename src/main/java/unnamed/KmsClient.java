/*
 * Logs a device in to a remote server over a BlastSocket by running a fixed, ordered exchange of
 * little-endian opcode messages, each checked against an expected reply code. Agent details,
 * server number and relay address from that exchange are written into the shared
 * RemoteControlConfig singleton. startConnection runs the handshake on a ConnectionThread and
 * reports its result code to the KmsListener. After a successful handshake, a KeepConnectionThread
 * blocks on server messages and turns them into listener calls. disconnect sends a logout when
 * connected and then stops that thread.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class KmsClient
{
    /**
     * Replaced by every openSocket call and set to null by disconnect. The handshake, the
     * keep-alive thread and the logout thread all use whichever socket is current.
     */
    private BlastSocket m_socket;

    private Context m_context;
    private RemoteControlConfig m_settings;
    private KmsListener m_listener;

    private KeepConnectionThread m_keepConnectionThread;
    private ConnectionThread m_connectionThread;

    /**
     * Cleared at the start of each handshake and set only after the full exchange succeeds.
     * disconnect and a failing keep-alive loop clear it again. disconnect reads it to decide
     * whether a logout is sent.
     */
    private AtomicBoolean m_connected;
    /**
     * Only ever set to true here; ConnectionThread reads it to suppress its result callback.
     */
    private AtomicBoolean m_stopRequested;

    public KmsClient(Context context)
    {
        m_context = context;
        m_settings = RemoteControlConfig.getInstance();

        m_connected = new AtomicBoolean(false);
        m_stopRequested = new AtomicBoolean(false);
    }


    public void setListener(KmsListener listener)
    {
        m_listener = listener;
    }

    public boolean isConnected()
    {
        return m_connected.get();
    }


    /**
     * Does not close the socket or stop a running handshake; it only keeps ConnectionThread from
     * calling onConnectResult.
     */
    public void requestStop()
    {
        m_stopRequested.set(true);
    }

    /**
     * Runs connectAndAuthenticate off the caller's thread. The listener must be set first, because
     * the thread calls it with the result.
     */
    public void startConnection(int agentId, boolean bSkipCheck)
    {
        m_connectionThread = new ConnectionThread();
        m_connectionThread.agentId = agentId;
        m_connectionThread.skipCheck = bSkipCheck;
        m_connectionThread.start();
    }

    /**
     * Returns 0 on success, 1 when the access-code check or the socket open fails, 2 for an unset
     * server IP or a rejected agent, 3 for an unexpected reply or any exception, and 4 for a
     * permission refusal.
     */
    public synchronized int connectAndAuthenticate(int agentId, boolean bSkipCheck)
    {
        m_connected.set(false);

        // The access code and the placeholder IP are checked only in test or trial mode, and only
        // when bSkipCheck is false.
        if (BrandUtil.isTestMode() || BrandUtil.isTrialMode()) {
            if (!bSkipCheck) {
                if (m_settings.checkAccessCode(m_context, agentId) == false) {
                    return 1;
                }
                if (m_settings.serverIp.equalsIgnoreCase("0.0.0.0") == true) {
                    return 2;
                }
            }
        }

        // A refused or failed connection gives the same code 1 as a failed access-code check.
        if (!openSocket(m_settings.serverIp, m_settings.serverPort)) {
            return 1;
        }

        String serverN2NAddr = "", agentName = "", agentPhone = "";
        int status2;
        int serverNum = 0;

        // Every failure inside this block, whether a reply-code mismatch or an exception,
        // disconnects before returning. m_connected is still false here, so disconnect only closes
        // the socket and sends no logout.
        try {
            String privateIP = m_socket.getLocalAddress();
            // The same private IP string is written into the detail and server-select messages
            // further on.
            m_settings.savePrivateIp(m_context, privateIP);
            byte[] recv;

            Logger.error("AnySupport", String.format("[KMS] try connecting to server <IP : %s><Port : %d>" , m_settings.serverIp, m_settings.serverPort));
            // This 60000 timeout covers the handshake steps up to the server-select message; it is
            // replaced before the wait for the login reply.
            m_socket.setTimeout(60000);
            Logger.error("AnySupport", "[KMS]CryptInit result : " + m_socket.initCrypt(BlastSocket.BlastSocketOp.BLASTSOCK_CRYPT_RECVAESKEY));

            Logger.error("AnySupport","[KMS] crypt init ok");

            // The first opcode sent depends on bSkipCheck, but both variants expect the same
            // 0x035D reply.
            short opCode = 0x035C;
            if (bSkipCheck) {
                opCode = 0x0363;
            }

            m_socket.sendShort((short) opCode);
            Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", opCode));

            //[kms -> host]
            status2 = m_socket.readShort();
            if (0x035D != status2) {
                Logger.error("AnySupport", String.format("invalid (%d) error", status2));
                disconnect();
                return 3;
            }
            Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));

            //[host -> kms] authenticate
            byte[] buff = new byte[6];
            ByteUtils.writeShortLE(buff,0, (short) 0x035E);
            ByteUtils.writeIntLE(buff,2, agentId);
            m_socket.send(buff);
            Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", 0x035E));

            //[kms -> host]
            status2 = m_socket.readShort();
            // Only 0x035F lets the handshake continue. 0x0361 maps to result 4, and any other code
            // maps to 2.
            switch(status2)
            {
                case 0x035F:
                    Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));
                    break;
                case 0x0361:
                    Logger.error("AnySupport",String.format("[KMS -> HOST] authenticate permission (%d) error", status2));
                    disconnect();
                    return 4;
                default:
                    Logger.error("AnySupport", String.format("[KMS -> HOST] authenticate (%d) error", status2));
                    disconnect();
                    return 2;
            }

            //[host -> kms] get AgentDetailInfo
            String modelName;
            // The literal 824 equals 0x0338, the value the log prints. The trial message has 68
            // bytes, with the IP at 2, the model at 18 and the short 100 at 50. The other message
            // has 52 bytes and puts 100 at 38.
            if (BrandUtil.isTrialMode()) {
                buff = new byte[46 + 6 + 16];
                modelName = Build.MODEL;
                ByteUtils.writeShortLE(buff,0, (short) 824);
                ByteUtils.writeString(privateIP,buff,2);
                ByteUtils.writeString(modelName,buff,18);
                ByteUtils.writeShortLE(buff, 50, (short) 100);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok [ip : %s][comName : %s][ostype : %d]", (short)0x0338, privateIP, modelName, (short)100));
            } else {
                buff = new byte[46 + 6];
                modelName = Build.MODEL;
                ByteUtils.writeShortLE(buff,0, (short) 824);
                ByteUtils.writeString(privateIP,buff,2);
                ByteUtils.writeString(modelName,buff,18);
                ByteUtils.writeShortLE(buff, 36 + 2, (short) 100);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok [ip : %s][comName : %s][ostype : %d]", (short)0x0338, privateIP, modelName, (short)100));
            }

            //[kms -> host] recv AgentDetailInfo
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
                if (832 != status2) {
                    Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                    disconnect();
                    return 3;
                }
                ByteUtils.readStringWithCharset(recv, 2, 128, "UTF-8");
                // The first name is read from offset 130 and the last name from 162, each 32
                // bytes, and they are joined as "first last". The phone number is the 20 bytes at
                // 194.
                String lastName = ByteUtils.readStringWithCharset(recv, 2 + 128 + 16 + 16, 32, "UTF-8");
                String firstName = ByteUtils.readStringWithCharset(recv, 2 + 128, 32, "UTF-8");
                agentPhone = ByteUtils.readString(recv, 2 + 128 + 16 + 16 + 32, 20);
                agentName = firstName + " " + lastName;
                Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));
            } else {
                // The non-trial reply uses a 147-byte buffer, with the name as 30 bytes at offset
                // 32 and the phone as 15 bytes at 62. Only test mode decodes these fields
                // explicitly as UTF-8.
                buff = new byte[2 + 60 + 30 + 5 + 50];
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
                if (832 != status2) {
                    Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                    disconnect();
                    return 3;
                }
                if (BrandUtil.isTestMode()) {
                    ByteUtils.readStringWithCharset(recv, 2, 30, "UTF-8");
                    agentName = ByteUtils.readStringWithCharset(recv, 2 + 16 + 14, 30, "UTF-8");
                    agentPhone = ByteUtils.readString(recv,2 + 16 + 14 + 30,15);
                } else {
                    ByteUtils.readString(recv, 2, 30);
                    agentName = ByteUtils.readString(recv, 2 + 16 + 14, 30);
                    agentPhone = ByteUtils.readString(recv,2 + 16 + 14 + 30,15);
                }

                ByteUtils.readString(recv, 2 + 16 + 14 + 30 + 15 + 5, 50);

                Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));
            }

            //[kms -> host] Server Port List
            buff = new byte[6 + 46];
            recv = m_socket.receive(buff);
            status2 = ByteUtils.readShortLE(recv,0);
            if (835 != status2) {
                Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                disconnect();
                return 3;
            }
            serverNum = ByteUtils.readIntLE(recv, 2);
            int addrCount = ByteUtils.readIntLE(recv, 6);
            Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok [servernum : %d]", status2, serverNum));
            ArrayList<String> vServerPortList = new ArrayList<String>();
            // Each address record is received into 72 bytes, or 214 in trial mode, and the same
            // sizes are used for the later messages in this exchange.
            buff = new byte[56 + 16];
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
            }
            // A count of 0 or less skips the loop. Each record must start with 0x0349, and its
            // 16-byte address at offset 22 overwrites serverN2NAddr, so only the last address is
            // sent back in the index message.
            for (int i=0; i<addrCount; i++) {
                buff = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(buff,0);
                if (0x0349 != status2)
                {
                    Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                    disconnect();
                    return 3;
                }
                serverN2NAddr = ByteUtils.readString(buff, 20 + 2, 16);
                vServerPortList.add(serverN2NAddr);
                Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok [N2NAddr : %s]", status2, serverN2NAddr));
            }

            //[host -> kms] Server Index
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
                ByteUtils.writeShortLE(buff,0,(short) 0x034A);
                ByteUtils.writeString(serverN2NAddr, buff,2 + 20);
            } else {
                buff = new byte[56 + 16];
                ByteUtils.writeShortLE(buff,0, (short) 0x034A);
                ByteUtils.writeString(serverN2NAddr, buff,2 + 20);
            }
            m_socket.send(buff);
            Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok [N2NAddr : %s]", (short)0x034A, serverN2NAddr));

            // The acknowledgement is a 52-byte message that must start with 0x0353.
            buff = new byte[6 + 46];
            recv = m_socket.receive(buff);
            status2 = ByteUtils.readShortLE(recv,0);
            if (0x0353 != status2)
            {
                Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                disconnect();
                return 3;
            }
            Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));

            //[host -> kms] select server port number
            if (BrandUtil.isTrialMode()) {
                buff = new byte[6 + 16 + 160 + 32];
                ByteUtils.writeShortLE(buff,0,(short)0x01A5);
                ByteUtils.writeIntLE(buff,2,serverNum);
                ByteUtils.writeString(privateIP, buff,166);
                ByteUtils.writeString(modelName, buff,182);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", (short)0x01A5));
            } else {
                buff = new byte[46 + 6 + 16];
                ByteUtils.writeShortLE(buff,0,(short)0x01A5);
                ByteUtils.writeIntLE(buff,2,serverNum);
                ByteUtils.writeString(privateIP, buff,32);
                ByteUtils.writeString(modelName, buff,48);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", (short)0x01A5));
            }

            // From here on the socket uses timeout 0, which also applies to the keep-alive loop
            // that reads on this socket.
            m_socket.setTimeout(0);

            //[kms -> host] Recv Login Auth
            buff = new byte[56 + 16];
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
            } else {
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
            }
            // Either 0x01AF or 0x01D6 is accepted as the login reply.
            if (0x01AF != status2 && 0x01D6 != status2)
            {
                Logger.error("AnySupport",String.format("[KMS -> HOST] invalid (%d) error", status2));
                disconnect();
                return 3;
            }

            Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));

            //[host -> kms] Recv Login Auth Page Connect
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
                ByteUtils.writeShortLE(buff,0,(short) 432);
                ByteUtils.writeShortLE(buff,2,(short) -1);
                ByteUtils.writeIntLE(buff,4, 0);
                ByteUtils.writeIntLE(buff,4, 0);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", (short)0x01B0));
            } else {
                buff = new byte[46 + 6 + 16];
                ByteUtils.writeShortLE(buff,0,(short) 432);
                ByteUtils.writeShortLE(buff,2,(short) -1);
                ByteUtils.writeIntLE(buff,4, 0);
                ByteUtils.writeIntLE(buff,4, 0);
                m_socket.send(buff);
                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", (short)0x01B0));
            }



            //[kms -> host] Server Pool State
            if (BrandUtil.isTrialMode()) {
                buff = new byte[2 + 128 + 48 + 20 + 16];
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
                ByteUtils.readString(recv, 22, 16);
            } else {
                buff = new byte[56 + 16];
                recv = m_socket.receive(buff);
                status2 = ByteUtils.readShortLE(recv,0);
                ByteUtils.readString(recv, 22, 16);
            }
            if (0x01BB != status2 &&
                0x01B9 != status2 && 0x01BA != status2)
            {
                Logger.error("AnySupport",String.format("invalid (%d) error", status2));
                disconnect();
                return 3;
            }

            // The relay IP comes from one of three sources, in this order: the main server IP in
            // offline mode, then a configured ap2p host resolved to an address, then the 16-byte
            // string at offset 22 of the pool-state reply.
            if (BrandUtil.isOfflineMode()) {
                m_settings.relayIp = m_settings.serverIp;
            } else if (m_settings.ap2pIp.isEmpty() == false) {

                m_settings.relayIp = RemoteControlConfig.resolveHostAddress(m_settings.ap2pIp);

                Logger.error("AnySupport",String.format("[Main<->Web] convert Domain To IPAddr(AP2P) <domain : %s><ip : %s>",m_settings.ap2pIp,m_settings.relayIp));
            } else {
                m_settings.relayIp = ByteUtils.readString(recv, 22, 16);

            }
            // A configured port wins, and 0 falls back to the unsigned LE short at 38 of the
            // pool-state reply.
            m_settings.relayPort = (m_settings.ap2pPort == 0)? ByteUtils.readShortLE(recv, 38) & 0xFFFF : m_settings.ap2pPort;
            Logger.error("AnySupport",String.format("m_ap2pServerIP (%s) :  m_ap2pServerPort(%d) ok", m_settings.relayIp, m_settings.relayPort));
            Logger.error("AnySupport",String.format("[KMS -> HOST] recv (%d) ok", status2));

            // The keep-alive thread starts before the settings are written and before m_connected
            // becomes true.
            m_keepConnectionThread = new KeepConnectionThread();
            m_keepConnectionThread.start();
        }
        catch(Exception e)
        {
            Logger.error("AnySupport",e.toString());
            disconnect();
            return 3;
        }


        // The agent fields are stored and persisted only on success; every error return above
        // leaves the previous values in place.
        m_settings.serverNumber = serverNum;
        m_settings.agentName = agentName;
        m_settings.agentPhone = agentPhone;
        m_settings.agentId = agentId;

        m_settings.savePreference(m_context, "AGENT_NAME", agentName);
        m_settings.savePreference(m_context, "AGENT_PHONE", agentPhone);

        m_connected.set(true);


        return 0;
    }

    /**
     * If the BlastSocket constructor throws, m_socket keeps its previous value and the method
     * returns false.
     */
    public synchronized boolean openSocket(String ip, int port) {

        try {
            m_socket = new BlastSocket(ip,port);
            Logger.error("AnySupport",String.format("socket connection success (%s:%d)", ip, port));
        }catch (Exception e) {
            Logger.error("AnySupport",String.format("socket connection failed (%s:%d)", ip, port));
            return false;
        }

        return  true;
    }

    /**
     * When connected, the logout runs on its own thread, and the caller waits at most 3 seconds
     * for it. The socket is then closed either way, and the keep-alive thread gets another 3
     * seconds to end.
     */
    public void disconnect() {
        if(!m_connected.get()){
            if (m_socket != null) m_socket.close();
        }    else {
            Thread sendLogoutThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            sendLogout();
                        }
                    }
            );

            try {
                sendLogoutThread.start();
                sendLogoutThread.join(3000);
            }
            catch (InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] disconnect KMS <error : %s>",  e.toString()));
                // kept for the caller: a restore thread being stopped ends its loop
                Thread.currentThread().interrupt();
            }

            // The socket is closed here even if the logout thread is still running after the join
            // times out.
            m_socket.close();
        }
        // The thread is interrupted, but handleKeepAlive blocks on receive, so the thread only
        // sees the interrupt once that call returns or throws.
        if (m_keepConnectionThread != null && m_keepConnectionThread.isAlive() == true) {
            m_keepConnectionThread.interrupt();
            try {
                m_keepConnectionThread.join(3000);
            }
            catch (InterruptedException e) {
                Logger.error("AnySupport", String.format("[Main] disconnect KMS <error : %s>",  e.toString()));
                // kept for the caller: a restore thread being stopped ends its loop
                Thread.currentThread().interrupt();
            }
        }
        m_socket = null;
        m_connected.set(false);
    }

    /**
     * Reads one server message and acts on its first LE short. 0x01d6 triggers the 0x01B0 reply
     * and a second read, and 0x01d8 calls onRestart. Any other code is ignored. An IOException
     * from receive ends the caller's loop.
     */
    public void handleKeepAlive() throws IOException {
        int len = 56 + 16;
        if (BrandUtil.isTrialMode()) {
            len = 2 + 128 + 48 + 20 + 16;
        }
        byte[] buff = new byte[len];
        Logger.error("AnySupport", "[Main] recv1 KeepConnection");
        short command = ByteUtils.readShortLE(m_socket.receive(buff),0);
        Logger.error("AnySupport", "[Main] recv2 KeepConnection " + command);

        switch (command)
        {
            // A failed send is only logged, and the following read still runs.
            case 0x01d6:
                buff = new byte[46 + 6 + 16];
                if (BrandUtil.isTrialMode()) {
                    buff = new byte[2 + 128 + 48 + 20 + 16];
                }
                ByteUtils.writeShortLE(buff,0, (short) 432);
                ByteUtils.writeShortLE(buff,2, (short) -1);
                ByteUtils.writeIntLE(buff,4, 0);
                ByteUtils.writeIntLE(buff,4, 0);
                try {
                    m_socket.send(buff);
                }  catch (Exception e){
                    Logger.error("AnySupport",e.toString());
                }

                Logger.error("AnySupport",String.format("[HOST -> KMS] send (%d) ok", (short)0x01B0));
                if (BrandUtil.isTrialMode()) {
                    buff = new byte[2 + 128 + 48 + 20 + 16];
                    command = ByteUtils.readShortLE(m_socket.receive(buff),0);
                } else {
                    buff = new byte[56 + 16];
                    command = ByteUtils.readShortLE(m_socket.receive(buff),0);
                }
                // The same three pool-state codes accepted during login signal here that the
                // listener must re-authenticate.
                switch (command) {
                    case 0x01bb:
                    case 0x01b9:
                    case 0x01ba:
                        m_listener.onReauthRequired();
                        break;
                }
                break;

            case 0x01d8:
                m_listener.onRestart();
                break;
            default:
                break;
        }
    }

    /**
     * The message is zero-filled except for 0x0322 in its first two bytes, sized 68 or 214 bytes
     * like the other messages. A send failure is logged, and the socket is closed either way.
     */
    public void sendLogout() {
        int len = 46 + 6 + 16;
        if (BrandUtil.isTrialMode()) {
            len = 2 + 128 + 48 + 20 + 16;
        }
        byte[] buff = new byte[len];
        ByteUtils.writeShortLE(buff,0,(short) 0x0322);
        try {
            m_socket.send(buff);
        }  catch (Exception e){
            Logger.error("AnySupport",e.toString());
        }
        m_socket.close();
    }

    /**
     * Runs until handleKeepAlive throws or an interrupt is seen between messages. It then closes
     * the socket, clears m_connected and calls onDisconnected.
     */
    class KeepConnectionThread extends Thread {

        @Override
        public void run() {
            Logger.error("AnySupport", "[Main] start KeepConnectionThread");

            try {
                while (true) {
                    handleKeepAlive();//소켓 블라킹함수이므로 수신할 때까지 다음으로 안넘어감.
                    // This check is needed because the blocking receive does not itself react to
                    // interrupt().
                    if(Thread.interrupted())
                        throw new InterruptedException();
                }
            } catch (Exception e) {
                Logger.error("AnySupport", String.format("[Main] KMS Keep ConnectionThread <error : %s>", e.toString()));

                try{if (m_socket != null) m_socket.close(); }
                catch (Exception ee) { Logger.error("AnySupport", String.format("[Main] KMS Keep ConnectionThread socket close Exception <error : %s>", ee.toString())); }
                // onDisconnected is called on every exit from the loop, including one caused by
                // disconnect interrupting the thread.
                m_connected.set(false);

                m_listener.onDisconnected();
            }
            Logger.error("AnySupport", "[Main] end KeepConnectionThread");

        }

    }

    /**
     * Carries the handshake arguments into the thread; startConnection sets both fields before
     * start().
     */
    class ConnectionThread extends Thread
    {
        public int agentId = 0;
        public boolean skipCheck;

        public void run()
        {
            // If connectAndAuthenticate throws, 3 is still reported.
            int errorCode = 3;

            try
            {
                errorCode = connectAndAuthenticate(agentId, skipCheck);
            }
            catch (Exception e) {}

            if (m_stopRequested.get() == false)
            {
                m_listener.onConnectResult(errorCode);
            }
        }
    }
}
