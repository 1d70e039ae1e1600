/*
 * Drives an identity-card reader session and a rotating set of decode servers, then turns the
 * server's reply into an IdentityCardZ for the listeners. openPort creates the ReaderSession, and
 * every reader command and connect first require checkReady to see session state 3.
 * readCardWithTimeout runs the whole read on a background thread: for one access account it first
 * exchanges an auth frame over a raw socket to set the reader key, then connect cycles through
 * servers, and each attempt runs executeServerCall, which blocks on waitLock while a
 * ServerCallThread works. The fields session, closed, netDelay, cachedResponse and
 * useDirectCommand are shared between these steps, and disconnect is called at the end of each
 * one.
 */
package com.renletro.reader;

import android.util.Base64;

import com.renletro.bluetooth.Reader;
import com.renletro.codec.FrameCodec;
import com.renletro.cardreader.HexConverter;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.protocol.CardResult;
import com.renletro.util.CardDecryptor;
import com.renletro.util.HexUtils;
import com.renletro.util.IdInfoParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CardReaderDriver {

    String sessionId;

    public int defaultState;
    /**
     * Every reader command and connect go through checkReady, which passes only when this session
     * exists and reports state 3; openPort replaces it.
     */
    private ReaderSession session;
    public String resultMessage;

    /**
     * Read from the worker after each server call; readCardWithTimeout sets it to -1 before a read
     * and reports it to cardListener once connect returns.
     */
    long netDelay;
    private String address;
    private String[] infoFields;
    private IDecodeIDServerListener serverListener;
    public long endTime;
    /**
     * Derived from the hex key in managerInfo; handleResponse re-derives it before each decrypt,
     * so changes to managerInfo.key() take effect on the next response.
     */
    private byte[] key;
    public long lastTime;
    /**
     * Asked before every further attempt in connect; when null, connect stops after the first
     * failed attempt.
     */
    private ServerAddressProvider retryPolicy;
    ManagerInfo managerInfo;

    static final UUID serviceUuid = UUID.fromString("");
    Reader bluetoothReader;
    ReaderManagerService managerService;
    String rawData;
    /**
     * connect waits on this lock while managerService is null and continues only once it is
     * notified.
     */
    private Object stateLock;
    /**
     * Set true by disconnect and false at the start of connect and readCardWithTimeout; connect's
     * retry loop stops when it is true, and disconnect skips signalling the reader when it is
     * already true.
     */
    boolean closed;
    /**
     * executeServerCall waits on this lock after starting its worker and returns only once the
     * lock is notified.
     */
    Object waitLock;
    /**
     * Reader reply kept by probeDevice; once set, probeDevice and buildAuthRequest reuse it
     * instead of sending a new command.
     */
    public byte[] cachedResponse;
    private int lastResult;
    /**
     * Chosen by probeDevice; decides whether disconnect stops the reader with an empty direct
     * command or with session.cancel().
     */
    boolean useDirectCommand;
    /**
     * Number of consecutive attempts connect makes on one server before it moves on to the next
     * one.
     */
    public int maxFailures;
    StateListener cardListener;
    CardStateListener stateListener;

    public CardReaderDriver(String address, StateListener cardListener, CardStateListener stateListener,
            ServerAddressProvider retryPolicy, ManagerInfo managerInfo)
    {
        this.defaultState = 3;
        this.session = null;
        this.waitLock = new Object();
        this.stateLock = new Object();
        this.netDelay = 0L;
        this.address = "";
        this.resultMessage = "";
        this.lastResult = -7;
        this.useDirectCommand = false;
        this.bluetoothReader = new Reader();
        this.sessionId = "";
        this.infoFields = new String[] { "", "", "", "", "" };
        this.maxFailures = 2;
        this.lastTime = 0L;
        this.endTime = 0L;
        this.address = address;
        this.cardListener = cardListener;
        this.stateListener = stateListener;
        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo;
        // initManager runs before the key is set, so the manager already holds managerInfo when
        // the first state changes reach the listener.
        this.initManager();
        this.key = HexUtils.hexToBytes(managerInfo.key());
    }

    /**
     * Runs one server transaction on a ServerCallThread and returns the worker's result code, or
     * -1 when there is no session.
     */
    private int executeServerCall(ServerTransaction request)
    {
        int retval = -1;

        if (this.session == null) {
            return retval;
        }

        ServerCallThread worker = new ServerCallThread(this, this.session, request);

        try {
            // 在等待锁内启动, 工作线程的通知不会早于等待
            synchronized (this.waitLock) {
                worker.start();
                this.waitLock.wait();
            }
        } catch (InterruptedException e) {
            Logger.error("Reader", "error", e);
        } finally {
            // The worker is interrupted even after a normal notify; because the return sits in
            // finally, the worker's result is returned even when the wait was interrupted.
            worker.interrupt();
            this.netDelay = worker.getNetDelay();
            retval = worker.getResult();
            return retval;
        }
    }

    /**
     * Decrypts the reply when needed, parses it into an IdentityCardZ by one of three layouts, and
     * hands the result to cardListener.
     */
    private void handleResponse(CardResult response) {
        byte[] payload;
        // Replies tagged -12 are always decrypted with the current key; any other reply is
        // decrypted only when authorise() is set and the key is non-empty, otherwise its data is
        // used as is.
        if (response.getCommand() == -12) {
            this.key = HexUtils.hexToBytes(this.managerInfo.key());
            payload = new CardDecryptor().decrypt(response.getData(), this.key);
        } else if (this.managerInfo.authorise() && this.managerInfo.key() != null
                && !this.managerInfo.key().equals(""))
        {
            this.key = HexUtils.hexToBytes(this.managerInfo.key());
            payload = new CardDecryptor().decrypt(response.getData(), this.key);
        } else {
            payload = response.getData();
        }

        IdentityCardZ identityCard = new IdentityCardZ();
        IdentityCardZ cardInfo;

        // For this access account the payload is read as UTF-8 JSON; every other account uses the
        // fixed binary layout in the else branch.
        if (this.managerInfo.accessAccount().equals("china_mobile")) {
            // Needs a payload of at least 259 bytes, since 256 bytes are copied from offset 3.
            byte[] payloadSlice = new byte[256];
            System.arraycopy(payload, 3, payloadSlice, 0, 256);
            String jsonStr;
            JSONObject json;
            try {
                jsonStr = new String(payload, "UTF-8");
                Logger.print(jsonStr);
                json = new JSONObject(jsonStr);
                identityCard.originalString = HexConverter.convert(payload);
                identityCard.originalBytes = payloadSlice;
                identityCard.name = json.getString("name");
                identityCard.address = json.getString("address");
                identityCard.authority = json.getString("authority");
                identityCard.birth = json.getString("birth");
                identityCard.birthPrim = identityCard.formatBirth(json.getString("birth"));
                identityCard.cardNo = json.getString("cardNo");
                identityCard.ethnicity = json.getString("ethnicity");
                identityCard.period = json.getString("period");

                // The period holds start and end joined by a dash, for example "20200101-20300101"
                // gives periodStart "20200101" and periodEnd "20300101"; a period without a dash
                // leaves parts with one element and parts[1] throws.
                String[] parts = identityCard.period.split("-");
                identityCard.periodStart = parts[0];
                identityCard.periodEnd = parts[1];
                identityCard.periodPrim = identityCard.formatPeriod(identityCard.periodStart, identityCard.periodEnd);
                identityCard.sex = json.getString("");
                // period and birth are replaced by their formatted forms only after the raw values
                // have been used to build periodPrim and birthPrim.
                identityCard.period = identityCard.periodPrim;
                identityCard.birth = identityCard.birthPrim;

                if (identityCard.sex.equals("1")) {
                    identityCard.sex = "";
                } else {
                    identityCard.sex = "";
                }
                // The picture field is Base64 text decoded with flag 0, the default Base64 mode.
                identityCard.avatar = Base64.decode(json.getString("picture"), 0);
                identityCard.dn = json.getString("");
                identityCard.UUID = json.getString("UUID");
                identityCard.nfcSignature = json.getString("nfcSignature");
                identityCard.timeTag = json.getString("timeTag");
                cardInfo = identityCard;
            } catch (JSONException e) {
                // On a JSON or charset error the card keeps whatever fields were filled before the
                // failure and is still passed to the listener.
                cardInfo = identityCard;
                Logger.error("Reader", "error", e);
            } catch (UnsupportedEncodingException e) {
                cardInfo = identityCard;
                Logger.error("Reader", "error", e);
            }
        } else {
            identityCard.originalStringNotDecode = this.rawData;
            identityCard.originalBytesNotDecode = HexUtils.hexToBytes(this.rawData);
            // The binary layout keeps a 256-byte text field at offsets 3 to 258 of the payload.
            byte[] card_info_field = new byte[256];
            System.arraycopy(payload, 3, card_info_field, 0, 256);

            // Two bytes at offset 248 inside the text field choose between the foreign-resident
            // parser and the standard parser.
            String foreignMarker = IdentityCardZ.extract(card_info_field, 248, 2);
            if (foreignMarker != null && foreignMarker.equals("")) {
                Map fprMap = IdentityCardZ.extractFPRIDInfo(card_info_field, null);
                identityCard.originalString = HexConverter.convert(payload);
                identityCard.originalBytes = card_info_field;
                identityCard.idType = "";
                identityCard.chineseName = (String) fprMap.get("ID_CHINESE_NAME");
                identityCard.englishName = (String) fprMap.get("ID_NAME");
                identityCard.authorityCode = (String) fprMap.get("ID_ASSIGN_ORG");
                identityCard.birth = (String) fprMap.get("ID_BIRTHDAY");
                identityCard.birthPrim = identityCard.formatBirth((String) fprMap.get("ID_BIRTHDAY"));
                identityCard.cardNo = (String) fprMap.get("ID_NUMBER");
                identityCard.nationality = (String) fprMap.get("ID_NATION_NAME");
                identityCard.sex = (String) fprMap.get("ID_GENDER_NAME");
                identityCard.issuanceDate = (String) fprMap.get("ID_VALID_FROM");
                identityCard.expiryDate = (String) fprMap.get("ID_VALID_TO");
                identityCard.UUID = this.managerInfo.getSerialNumber();
                identityCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();
                cardInfo = identityCard;
            } else {
                Map idMap = IdInfoParser.parse(card_info_field, null);
                identityCard.originalString = HexConverter.convert(payload);
                identityCard.originalBytes = card_info_field;
                identityCard.idType = "";
                identityCard.name = (String) idMap.get("ID_NAME");
                identityCard.address = (String) idMap.get("ID_ADDRESS");
                identityCard.authority = (String) idMap.get("ID_ASSIGN_ORG");
                identityCard.birth = (String) idMap.get("ID_BIRTHDAY");
                identityCard.birthPrim = identityCard.formatBirth((String) idMap.get("ID_BIRTHDAY"));
                identityCard.cardNo = (String) idMap.get("ID_NUMBER");
                identityCard.ethnicity = (String) idMap.get("ID_NATION_NAME");
                // The period is built as valid-from, a dash, then valid-to, the same shape the
                // JSON branch splits.
                identityCard.period = (String) idMap.get("ID_VALID_FROM") + "-" + (String) idMap.get("ID_VALID_TO");
                Logger.print(identityCard.period);
                identityCard.periodPrim =
                        identityCard.formatPeriod((String) idMap.get("ID_VALID_FROM"), (String) idMap.get("ID_VALID_TO"));
                identityCard.sex = (String) idMap.get("ID_GENDER_NAME");
                identityCard.periodStart = (String) idMap.get("ID_VALID_FROM");
                identityCard.periodEnd = (String) idMap.get("ID_VALID_TO");
                identityCard.UUID = this.managerInfo.getSerialNumber();
                identityCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();
                cardInfo = identityCard;
            }

            // The photo length is a little-endian 16-bit value in bytes 260 and 261, so 0x00 then
            // 0x04 gives 0 + (4 << 8) = 1024.
            int photo_len = (payload[260] & 0xff) + ((payload[261] & 0xff) << 8);
            // Clamping to the bytes that follow offset 262 keeps the copy inside the payload: with
            // 1200 bytes and a stated 1024, min(1024, 938) = 938 bytes are copied.
            photo_len = Math.min(photo_len, payload.length - 262);
            Logger.debug("BTReaderDriver", "len: " + photo_len);
            byte[] photo_field = new byte[photo_len];
            System.arraycopy(payload, 262, photo_field, 0, photo_field.length);
            cardInfo.avatar = photo_field;

            // The 16-byte signature starts 3 bytes after the photo; with photo_len 1024 it is read
            // only when the payload has at least 262 + 1027 + 16 = 1305 bytes, and dn then holds
            // its hex form.
            if (payload.length >= 262 + (photo_len + 3) + 16) {
                byte[] sign_field = new byte[16];
                System.arraycopy(payload, 262 + photo_len + 3, sign_field, 0, sign_field.length);
                cardInfo.dn = HexUtils.bytesToHex(sign_field, 0, 0, 16);
                Logger.print(cardInfo.dn);
            }
        }
        // The listener gets the raw text bytes first, then the photo, then the parsed card.
        if (this.cardListener != null) {
            this.cardListener.idInfoText(cardInfo.originalBytes);
            this.cardListener.idImage(cardInfo.avatar);
            Logger.print("idImageLen:" + cardInfo.avatar.length);
            this.cardListener.idInfo(cardInfo);
        }
    }

    /**
     * Sends one frame to a server over TCP and returns the data part of the reply, or null when
     * connecting, writing or reading fails.
     */
    final byte[] sendOverSocket(byte[] buf, String server, int port) {
        byte[] retbuf = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        Socket sock = null;
        try {
            sock = new Socket();
            // The socket uses 64-byte buffers, no Nagle delay, a 4 s connect timeout and a 7 s
            // read timeout, so a silent server fails the call after 7 s.
            sock.setTrafficClass(18);
            sock.setReceiveBufferSize(64);
            sock.setSendBufferSize(64);
            sock.setTcpNoDelay(true);
            sock.setSoTimeout(7000);
            sock.bind(null);
            sock.connect(new InetSocketAddress(server, port), 4000);
            Logger.info("", server + ":" + port);
            output = new DataOutputStream(sock.getOutputStream());
            output.write(buf, 0, buf.length);
            output.flush();
            input = new DataInputStream(sock.getInputStream());
            if (input == null) {
                throw new IOException("无法获取输入流");
            }

            // The reply starts with a 2-byte header, which is kept in the result, then a 2-byte
            // length field.
            byte[] lenbuf = new byte[2];
            input.readFully(lenbuf);
            byte[] cmdbuf = new byte[2];
            input.readFully(cmdbuf);
            int msgLen = FrameCodec.toInt(false, 0, 2, cmdbuf);
            // The length counts the identity and status bytes, so it must be at least 2; a length
            // of 18 leaves 16 data bytes, followed by one checksum byte.
            if (msgLen < 2) {
                throw new IOException("响应长度无效");
            }
            byte identity = input.readByte();
            byte status_code = input.readByte();
            byte[] payload = new byte[msgLen - 2];
            input.readFully(payload);
            byte sum = input.readByte();
            CardResult result =
                    new CardResult().setCommand(identity).setStatus(status_code).setHeader(lenbuf).setChecksum(sum).setData(payload);
            Logger.debug("BTReaderDriver", "return key length:" + result.toBytes().length);
            retbuf = result.getData();
        } catch (SocketException e) {
            Logger.error("Reader", "error", e);
        } catch (IOException e) {
            Logger.error("Reader", "error", e);
        } finally {
            // Output, input and socket are closed in that order whether the exchange succeeded or
            // not, and close errors are only logged.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (sock != null) {
                    sock.close();
                }
            } catch (IOException e) {
                Logger.error("Reader", "error", e);
            }
        }
        return retbuf;
    }

    /**
     * Binds the shared manager to this driver's managerInfo and reports state 0 and then state 4
     * to the state listener.
     */
    private void initManager()
    {
        this.managerService = ReaderManagerService.getManager().setManagerInfo(this.managerInfo);
        if (this.stateListener != null) {
            this.stateListener.stateChanged(0);
            this.stateListener.stateChanged(4);
        }
    }

    /**
     * Tries decode servers in turn until one gives a final result, and returns that result code;
     * -1 means the reader was not ready, -10 no manager or no servers, -5 interrupted.
     */
    final int connect() {
        // A fresh random id is made and stored as the sign random before each connect.
        GuidUtils.getInstance().newRandom();
        String random = GuidUtils.getInstance().getCurrentId();
        Logger.print(""+random);
        managerInfo.setSignRandom(random);

        try {
            checkReady();
        } catch (IOException e) {
            Logger.error("Reader", "error", e);

            Logger.error("BTReaderDriver", "", e);
            Logger.print(e.getMessage());
            return -1;
        }

        int retval = -11;
        ServerTransaction transaction = new ServerTransaction(this.stateListener);
        try {
            synchronized (this.stateLock) {
                if (this.managerService == null) {
                    this.stateLock.wait();
                }
            }

            if (this.managerService == null) {
                return -10;
            }
            ArrayList<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>();
            // Configured servers come first in the list; when any exist, the saved server index is
            // reset to 0.
            for(int k=0;k<managerInfo.theSetServer().size();k++) {
                servers.add((ReaderServerInfo) managerInfo.theSetServer().get(k));
                managerService.saveServerIndex(0);
            }

            // With a host configured, the manager's servers are appended when present; without
            // one, they are appended unconditionally, so servers() must not be null there.
            if(managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
                if (!(managerService.servers() == null || managerService.servers().size() == 0)) {
                    servers.addAll(new ArrayList<ReaderServerInfo>(managerService.servers()));
                }
                if (!(servers == null || servers.size() == 0)) {
                } else {
                    return -10;
                }
            }else{
                servers.addAll(new ArrayList<ReaderServerInfo>(managerService.servers()));
                if (!(servers == null || servers.size() == 0)) {
                } else {
                    return -10;
                }
            }

            int startSrv = managerService.getServerIndex();
            // endServ is the server just before the start, wrapping: with 3 servers and a start of
            // 1 the order is 1, 2, 0, and with a start of 0 it is 0, 1, 2.
            int endServ = startSrv > 0 ? startSrv - 1 : servers.size() - 1;
            this.closed = false;
            int tryCountPServ = 0;
            int currSrv = startSrv;
            boolean firstTry = true;
            int tryCount = 0;
            while (true) {
                if (tryCount == 0) {
                    if (currSrv < servers.size())
                        transaction.setServer(servers.get(currSrv));
                    else
                        transaction.setServer(servers.get(0));
                } else {
                    // Each server is tried maxFailures times in a row; with servers A, B, C
                    // starting at A this gives A, A, B, B, C, C, and the loop breaks when the last
                    // server has used its tries.
                    if (tryCountPServ >= this.maxFailures) {
                        if (currSrv == endServ) {
                            break;
                        }
                        currSrv++;
                        if (currSrv >= servers.size())
                            currSrv=0;
                        Logger.print(""+transaction.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                        Logger.debug("BTReaderDriver", ""+transaction.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                        transaction.setServer(servers.get(currSrv % servers.size()));

                        tryCountPServ = 0;
                    }
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }

                Logger.print(""+transaction.getServer()+"");
                Logger.print(""+(tryCount + 1)+"");

                // The listener learns host, port and the 1-based attempt number on the current
                // server before each call.
                if (this.serverListener != null) {
                    this.serverListener.getThisServer(transaction.getServer().host(), transaction.getServer().port(), tryCountPServ + 1);
                }
                retval = executeServerCall(transaction);
                tryCount++;
                tryCountPServ++;
                Logger.debug("BTReaderDriver", ""+"tryCountPServ" + ":" + tryCountPServ);
                // -8 ends the search only when it comes from the very first attempt; later -8
                // results count as failures and the loop goes on.
                if (firstTry && retval == -8) {
                    return retval;
                } else if (retval == -10 || retval == -11) {
                    return retval;
                } else if (retval > 0) {
                    return retval;
                } else if (retval == 0) {
                    // Only a result of 0 saves the index of the server that answered, so the next
                    // connect starts there.
                    managerService.saveServerIndex(currSrv);
                    return retval;
                }
                firstTry = false;

                // The retry policy is asked with the number of the next attempt, and a disconnect
                // during the loop, which sets closed, also stops it.
                if (this.retryPolicy == null || !this.retryPolicy.tryAgain(tryCount + 1) || this.closed) {
                    break;
                }

            }

            // After the main servers fail, and only when the access account is not the one checked
            // here and a host is configured, each preferred server is tried once, stopping at the
            // first result of 0.
            if(!managerInfo.accessAccount().equals("china_telecom") && managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
                ArrayList<ReaderServerInfo> preServers = new ArrayList<ReaderServerInfo>(managerService.getManagerInfo().preferServers());
                for (int j = 0; j < preServers.size(); j++) {
                    transaction.setServer(preServers.get(j));
                    if (this.serverListener != null) {
                        this.serverListener.getThisServer(transaction.getServer().host(), transaction.getServer().port(), 1);
                    }
                    retval = executeServerCall(transaction);
                    if (retval == 0) {
                        break;
                    }
                }
                return retval;
            }else{
                return retval;
            }
        } catch (InterruptedException e) {
            Logger.error("Reader", "error", e);
            Logger.print(e.getMessage());
            return -5;
        } finally {
            // The session is disconnected and the transaction closed on every exit, including the
            // early returns inside the loop.
            disconnect();
            transaction.close();
        }
    }

    /**
     * Returns only when a session exists in state 3; otherwise it logs the state and throws
     * IOException, which callers treat as "reader not ready".
     */
    private void checkReady() throws IOException {
        if (this.session != null && this.session.getState() == 3) {
            return;
        }

        if (this.session != null) {
            Logger.print("reader state: " + this.session.getState());
        } else {
            Logger.print("reader null");
        }
        throw new IOException("");
    }

    /**
     * Runs the read on a background thread and waits up to timeout milliseconds; 0 waits until the
     * thread finishes, as Object.wait(0) does.
     */
    public int readCardWithTimeout(long timeout) throws IOException {
        this.resultMessage = "";
        this.closed = false;
        ReaderManagerService.getManager().setIsBusy(true);
        Object lock = new Object();
        // result[0] starts at -7, so a timeout returns -7 unless connect has already finished; the
        // worker thread is not stopped on timeout.
        final int[] result = new int[]{-7, 0};
        // The lock is held while the thread starts, so the thread's notify cannot run before wait
        // releases the lock.
        synchronized (lock) {
            this.netDelay = -1;
            new Thread() {
                public void run() {
                    CardReaderDriver.this.rawData = "";
                    try {
                        // For this access account, the reader's session bytes are first sent to
                        // the first configured server and the reply is installed as the reader key
                        // before connect runs.
                        if(managerInfo.accessAccount() != null && managerInfo.accessAccount().equals("china_telecom")){
                            byte[] authRequest = CardReaderDriver.this.buildAuthRequest();
                            if (authRequest != null && authRequest.length > 0) {
                                ReaderServerInfo info = (ReaderServerInfo) managerInfo.theSetServer().get(0);
                                byte[] authResponse = CardReaderDriver.this.sendOverSocket(authRequest, info.host(), info.port());
                                // The socket reply is passed on as returned, including null when
                                // the exchange failed.
                                setReaderKey(authResponse);
                            }
                        }

                        result[0] = connect();
                        Logger.verbose("BTReaderDriver", ""+result[0]);
                        cardListener.onNetDelayChange(netDelay);
                    } catch (Exception e) {
                        Logger.error("Reader", "error", e);
                    }
                    try {
                        // The thread disconnects and then notifies under the same lock, so the
                        // waiting caller resumes only after disconnect has run.
                        synchronized (lock) {
                            disconnect();
                            lock.notify();
                        }
                    } catch (Exception e) {
                        Logger.error("Reader", "error", e);
                    }
                }
            }.start();
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                Logger.error("Reader", "error", e);
            } finally {
                disconnect();
            }
        }
        // The manager's busy flag is cleared after the wait, whether the read finished or timed
        // out.
        ReaderManagerService.getManager().setIsBusy(false);
        return result[0];
    }

    /**
     * Closes any existing session, logging errors from the close, and opens a new one on address;
     * returns the session's open result.
     */
    public int openPort(String address) {
        if (this.session == null) {
            this.session = new ReaderSession(this.stateListener);
        } else {
            try {
                this.session.close();
            } catch (Exception e) {
                Logger.error("Reader", "error", e);
            }
            this.session = new ReaderSession(this.stateListener);
        }
        return this.session.open(address);
    }

    /**
     * Stops the reader once per connection, by an empty direct command when useDirectCommand is
     * set or by cancel otherwise, then closes the session; further calls only close it again, and
     * errors are logged rather than thrown.
     */
    public void disconnect() {
        try {
            if (this.session != null) {
                if (!this.closed) {
                    if (this.useDirectCommand) {
                        this.session.send_cmd_to_reader(new byte[0]);
                    } else {
                        this.session.cancel();
                    }
                    Logger.debug("BTReaderDriver", "");
                }
                this.session.close();
            }
            this.closed = true;
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
        }
    }

    /**
     * The listener is told which server connect is about to try.
     */
    public void setServerListener(IDecodeIDServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * 传输数据
     *
     * @param tx_buffer 需要发送数据的字节数组
     * @return 返回读卡器递回的数据
     * @throws IOException 失败时抛出
     */
    public byte[] transmit(byte[] tx_buffer) throws IOException {
        byte[] buffer = null;
        this.checkReady();
        CardResult result = null;
        // Command 18 carries the caller's bytes; a missing reply or a non-zero status becomes an
        // IOException.
        result = this.session.transceive(new CardResult().setCommand((byte) 18).setStatus((byte) 0).setData(tx_buffer));
        if (result == null || result.getStatus() != 0) {
            throw new IOException("TransmitCard失败");
        } else {
            buffer = result.getData();
        }

        return buffer;
    }

    /**
     * 读卡器SN操作
     *
     * @return 读卡器SN
     */
    public String readSerialNumber() throws IOException {
        String serialNumber = null;

        this.checkReady();
        // Command 40 with checksum 40; a null reply returns null.
        CardResult result = this.session.transceive(new CardResult().setCommand((byte) 40).setStatus((byte) 0).setChecksum((byte) 40));
        if (result == null) {
            return serialNumber;
        } else {
            byte[] buffer = result.getData();
            byte[] szBuffer = new byte[16];
            // The first 10 reply bytes go into positions 6 to 15 of a zeroed 16-byte buffer, so
            // the first six bytes of the result stay zero; the reply needs at least 10 bytes.
            System.arraycopy(buffer, 0, szBuffer, 6, 10);
            serialNumber = HexUtils.bytesToHex(szBuffer, 0, 0, 16);
            return serialNumber;
        }
    }

    public void setReaderKey(byte[] bytes) {
        this.bluetoothReader.setKey(bytes);
    }

    /**
     * 读取身份证IC卡的卡号信息
     *
     * @return 卡号信息
     */
    public String readCardNo() throws IOException {
        String cardNo = null;

        this.checkReady();
        // Sends the same command 40 as readSerialNumber but reads the reply as text.
        CardResult result = this.session.transceive(new CardResult().setCommand((byte) 40).setStatus((byte) 0).setChecksum((byte) 40));

        if (result == null) {
            return cardNo;
        } else {
            byte[] bList = result.getData();
            String text = new String(bList);
            StringBuffer des = new StringBuffer("");
            try {

                // The text is rebuilt as: first character, characters 1 to 3 as hex turned
                // decimal, character 4, character 5 as a hex digit, then the rest as hex turned
                // decimal, zero-padded to five digits.
                des.append(text.charAt(0));
                int sj = Integer.parseInt(text.substring(1, 4), 16);
                des.append(String.valueOf(sj));
                des.append(String.valueOf(text.charAt(4)));
                int num = Integer.parseInt(String.valueOf(text.charAt(5)), 16);
                des.append(String.valueOf(num));

                // For text "A1F3B2C350": 'A', 1F3 gives 499, 'B', 2 gives 2, C350 gives 50000, so
                // the result is "A499B250000"; FF would be padded to "00255".
                String yushu = String.valueOf(Integer.parseInt(text.substring(6, text.length()), 16));
                int buff = 5 - yushu.length();
                for (int i = 0; i < buff; ++i) {
                    yushu = "0" + yushu;
                }
                des.append(yushu);

            } catch (Exception e) {
                // Any parse failure, such as text shorter than six characters or a non-hex digit,
                // returns an empty string instead of throwing.
                Logger.error("Reader", "error", e);
                return "";
            }
            cardNo = "" + des.toString();
            return cardNo;
        }
    }

    /**
     * 获取读卡器设备硬件SN
     *
     * @return 设备硬件SN
     */
    public String readDeviceSerial() throws IOException {
        String deviceSerial = null;

        this.checkReady();
        // Command 38; a null reply returns null, and a reply without data returns an empty string.
        CardResult result = this.session.transceive((new CardResult()).setCommand((byte) 38).setStatus((byte) 0).setChecksum((byte) 38));
        if (result == null) {
            return deviceSerial;
        } else {
            byte[] buffer = result.getData();
            deviceSerial = "";
            if (buffer != null) {
                // The bytes are decoded with the platform default charset.
                deviceSerial = new String(buffer);
            }
            return deviceSerial;
        }
    }

    /**
     * 读卡器上电
     *
     * @return 读卡器寄存器的原子数据
     */
    public byte[] powerOn() throws IOException {
        byte[] buffer = null;

        this.checkReady();
        // Command 17; on a missing reply or a non-zero status the reply, if any, is logged as hex
        // before the IOException is thrown.
        CardResult result = this.session.transceive(new CardResult().setCommand((byte) 17).setStatus((byte) 0).setChecksum((byte) 17));
        if (result == null || result.getStatus() != 0) {
            if (result != null) {
                Logger.debug("BTReaderDriver", ""+HexUtils.bytesToHex(result.toBytes(), 0, 0, result
                        .toBytes().length));
                Logger.print(""+HexUtils.bytesToHex(result.toBytes(), 0, 0, result
                        .toBytes().length));
            } else {
                Logger.debug("BTReaderDriver", "上电返回为空 ");
                Logger.print("上电返回为空 ");
            }
            throw new IOException("");
        }
        buffer = result.getData();
        return buffer;
    }

    /**
     * 读卡器下电
     */
    public void powerOff() throws IOException {
        this.checkReady();
        // Command 19; the reply and its status are not checked.
        this.session.transceive(new CardResult().setCommand((byte) 19).setStatus((byte) 0).setChecksum((byte) 19));
    }

    /**
     * 获取当前读卡器电量
     *
     * @return 当前读卡器电量
     */
    public double getBatteryLevel() throws IOException {
        double val = 0;

        this.checkReady();

        // Command -12 asks for the battery reading; failures are logged and thrown as in powerOn.
        CardResult result = this.session.transceive(new CardResult().setCommand((byte) -12).setChecksum((byte) -12));
        if (result == null || result.getStatus() != 0) {
            if (result != null) {
                Logger.debug("BTReaderDriver", ""+HexUtils.bytesToHex(result.toBytes(), 0, 0, result
                        .toBytes().length));
                Logger.print(""+HexUtils.bytesToHex(result.toBytes(), 0, 0, result
                        .toBytes().length));
            } else {
                Logger.debug("BTReaderDriver", "电量返回为空 ");
                Logger.print("电量返回为空 ");
            }
            throw new IOException("");
        }

        // A float read at offset 0 is mapped linearly so 3.4 gives 0 and 4.7 gives 1, for example
        // 4.05 gives 0.65 / 1.3 = 0.5; values outside that range are not clamped.
        val = ReaderUtil.readFloatLE(result.getData(), 0);
        return (val - 3.4) / (4.7 - 3.4);
    }

    /**
     * 探测读卡器是否是能完全兼容我们接口协议规范的读卡器 (即我们的读卡器或者完全兼容我们接口协议规范的读卡器)
     *
     * @return 是否准则要求(true=>是，false=>不是)
     */
    public boolean probeDevice() {
        // A cached reply wins, so once a probe succeeded later calls return true without
        // contacting the reader; without a cache the session must exist.
        byte[] buffer;
        if (this.cachedResponse != null) {
            buffer = this.cachedResponse;
        } else {
            buffer = this.session.send_cmd_to_reader(new byte[0]);
        }

        // More than 2 reply bytes count as a compatible reader and turn on useDirectCommand;
        // anything shorter turns it off and returns false.
        if (buffer != null && buffer.length > 2) {
            Logger.print("");
            this.useDirectCommand = true;
            this.cachedResponse = buffer;
        } else {
            Logger.print("");
            this.useDirectCommand = false;
            return false;
        }
        return true;
    }

    /**
     * Builds the auth frame sent to the server from the reader's reply, reusing cachedResponse
     * when present; unlike probeDevice it does not store the reply.
     */
    public byte[] buildAuthRequest() {
        byte[] buffer = null;
        if (this.cachedResponse != null) {
            buffer = this.cachedResponse;
        } else {
            buffer = this.session.send_cmd_to_reader(new byte[0]);
        }

        // Needs at least 8 reply bytes; bytes 4 to 7 become sessionId, read with the default
        // charset, and the data of a command 11 frame with checksum 0; shorter replies give null,
        // which readCardWithTimeout skips.
        if (buffer != null && buffer.length >= 8) {
            byte[] sessId = new byte[4];
            System.arraycopy(buffer, 4, sessId, 0, sessId.length);
            this.sessionId = new String(sessId);
            Logger.debug("BTReaderDriver", "" + this.sessionId);
            return new CardResult().setCommand((byte) 11).setData(sessId).setChecksum((byte) 0).toBytes();
        } else {
            return null;
        }
    }
}
