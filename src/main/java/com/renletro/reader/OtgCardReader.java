/*
 * Drives an identity-card reader attached over USB OTG: it sends framed commands through a
 * Transport, runs read sessions against decode servers with failover, and turns decrypted card
 * data into an IdentityCardZ that goes to the StateListener. readWithTimeout starts a worker
 * thread that, for one access account, may first fetch a reader key from a server, then calls
 * readWithFailover. readWithFailover picks a server for each attempt and calls runSession, which
 * starts a ReadSession and blocks on waitLock until woken. serverLock holds readWithFailover back
 * while managerService is null, and netDelay and lastResult carry each session's outcome back to
 * the callers.
 */
package com.renletro.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Base64;

import com.renletro.bluetooth.Reader;
import com.renletro.cardreader.HexConverter;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.codec.FrameCodec;
import com.renletro.protocol.CardResult;
import com.renletro.util.HexUtils;
import com.renletro.util.IdInfoParser;
import com.renletro.util.CardDecryptor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtgCardReader {
    /**
     * Receives the decoded text bytes, photo and card object from handleCardPacket, and the
     * network delay after each read.
     */
    StateListener cardListener;
    /**
     * Gets state codes 0 and then 4 from initManager and is handed to every ServerSession.
     */
    CardStateListener stateListener;
    /**
     * Its tryAgain(tryCnt + 1) decides whether the failover loop makes another attempt; when null,
     * the loop runs only once.
     */
    private ServerAddressProvider retryPolicy;
    private Context context;
    private IDecodeIDServerListener serverListener;
    private Transport transport = null;
    /**
     * runSession waits on this monitor after starting the ReadSession and resumes only when
     * something notifies it or the thread is interrupted.
     */
    Object waitLock = new Object();
    /**
     * readWithFailover waits here while managerService is null; runSession wakes all waiters once
     * it has set managerService.
     */
    private Object serverLock = new Object();
    public String status = ""; //当前状态
    ManagerInfo managerInfo;
    ReaderManagerService managerService;
    /**
     * Parsed from managerInfo's hex key at construction and passed to CardDecryptor in
     * handleCardPacket.
     */
    private byte[] key;
    /**
     * Result code of the latest session; it holds -7 until a read has run.
     */
    int lastResult = -7;
    /**
     * Set by the read worker only on the key-fetch branch; runSession's cleanup reads it to choose
     * how to stop the reader.
     */
    boolean supported = false;
    /**
     * Reset to -1 at the start of each readWithTimeout and copied from the last ReadSession.
     */
    long netDelay;

    /**
     * managerInfo must be non-null, since initManager and the key parsing both dereference it; the
     * transport is created before initManager fires the state callbacks.
     */
    public OtgCardReader(Context context,
                  StateListener cardListener,
                  CardStateListener stateListener,
                  ServerAddressProvider retryPolicy,
                  ManagerInfo managerInfo) {

        this.cardListener = cardListener;
        this.stateListener = stateListener;
        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo;
        this.context = context;
        transport = new Transport(this.context);
        initManager();
        this.key = HexUtils.hexToBytes(managerInfo.key());
    }

    /**
     * Cleared at the start of each read worker; handleCardPacket stores it as the undecoded string
     * and as its hex-decoded bytes.
     */
    String rawString;

    /**
     * Returns -1 when there is no transport, otherwise whatever result code the ReadSession
     * reports.
     */
    private int runSession(ServerSession serverSession) {
        if (transport == null) return -1;

        ReadSession readSession = new ReadSession(this, transport, serverSession);
        String sn = null;
        try {
            // sn is still null here, so the fallback serial of ten F characters is what gets
            // stored on managerInfo.
            if (sn == null || sn.length() == 0) sn = "FFFFFFFFFF";
            if(managerInfo != null) {
                managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo.deviceSn(sn));
                Logger.print(managerInfo.deviceSn());
            }
            // Waking serverLock releases a readWithFailover caller that found managerService null
            // and is waiting for this assignment.
            synchronized (serverLock) {
                serverLock.notifyAll();
            }
        } catch (Exception e) {
            Logger.error("OTGReaderDrvier", "", e);
            Logger.print(e.getMessage());
        }
        try {
            // 在等待锁内启动, 读卡线程的通知不会早于等待
            synchronized (waitLock) {
                readSession.start();
                // There is no timeout, so an interrupt is the only other way out; it is logged and
                // control moves on to the cleanup.
                waitLock.wait();
            }
        } catch (InterruptedException e) {
            Logger.error("Reader", "error", e);
        } finally {
            // The session thread is always interrupted, then the reader is stopped: stopReading
            // when the firmware check failed or was never run, otherwise an empty command is sent.
            readSession.interrupt();
            if(supported == false) transport.stopReading();
            else transport.send_cmd_to_reader(new byte[] {});

        }
        // Delay and result are read after the interrupt, so they hold whatever the session had
        // recorded by then.
        netDelay = readSession.getDelay();
        return readSession.getResult();
    }

    /**
     * The payload is decrypted when the command is -12, or when authorisation is on and a
     * non-empty key is set; for example, command 0 with authorisation off uses the data exactly as
     * received.
     */
    private void handleCardPacket(CardResult packet) {


        byte[] data = packet.getData();
        byte[] decryptedData;
        // 命令 -12 或授权模式下，解密响应数据
        if (packet.getCommand() == -12){
            decryptedData = new CardDecryptor().decrypt(data, key);
        } else if (managerInfo.authorise() && managerInfo.key() != null && !managerInfo.key().equals("")) {
            decryptedData = new CardDecryptor().decrypt(data, key);
        } else {
            decryptedData = packet.getData();
        }


        IdentityCardZ identityCard = new IdentityCardZ();
        // On this account the whole decrypted buffer is parsed as UTF-8 JSON; the 256-byte copy
        // from offset 3 still needs at least 259 bytes, or arraycopy throws an exception that is
        // not caught here.
        if (managerInfo.accessAccount().equals("china_mobile")){
            byte[] nameData = new byte[256];
            System.arraycopy(decryptedData, 3, nameData, 0, 256);
            try {
                String jsonStr = new String(decryptedData, "UTF-8");
                Logger.print(jsonStr);
                JSONObject personJsonObject = new JSONObject(jsonStr);
                identityCard.originalString = HexConverter.convert(decryptedData);
                identityCard.originalBytes = nameData;
                identityCard.name = personJsonObject.getString("name");
                identityCard.address = personJsonObject.getString("address");
                identityCard.authority = personJsonObject.getString("authority");
                identityCard.birth = personJsonObject.getString("birth");
                identityCard.birthPrim = identityCard.formatBirth(personJsonObject.getString("birth"));
                identityCard.cardNo = personJsonObject.getString("cardNo");
                identityCard.ethnicity = personJsonObject.getString("ethnicity");
                identityCard.period = personJsonObject.getString("period");
                // The period must hold a dash, as in "A-B"; without one, period[1] throws
                // ArrayIndexOutOfBoundsException, which the catch clauses below do not cover.
                String[] period = identityCard.period.split("-");
                identityCard.periodStart = period[0];
                identityCard.periodEnd = period[1];
                identityCard.periodPrim = identityCard.formatPeriod(identityCard.periodStart, identityCard.periodEnd);
                identityCard.sex = personJsonObject.getString("");
                // After formatting, period and birth are replaced by their formatted forms, so the
                // raw period survives only in periodStart and periodEnd.
                identityCard.period = identityCard.periodPrim;
                identityCard.birth = identityCard.birthPrim;

                if (identityCard.sex.equals("1")) {
                    identityCard.sex = "";
                } else {
                    identityCard.sex = "";
                }
                // The picture field is standard Base64 and is decoded with default flags (0).
                identityCard.avatar = Base64.decode(personJsonObject.getString("picture"), 0);
                identityCard.dn = personJsonObject.getString("");
                identityCard.UUID = personJsonObject.getString("UUID");
                identityCard.nfcSignature = personJsonObject.getString("nfcSignature");
                identityCard.timeTag = personJsonObject.getString("timeTag");
            } catch (JSONException e) {
                Logger.error("Reader", "error", e);
                return;
            } catch (UnsupportedEncodingException e) {
                Logger.error("Reader", "error", e);
                return;
            }
        } else {
            // Otherwise the buffer is treated as binary: a 256-byte text block from offset 3, a
            // photo length at 0x104, the photo from 0x106, then an optional 16-byte dn.
            identityCard.originalStringNotDecode = rawString;
            identityCard.originalBytesNotDecode = HexUtils.hexToBytes(rawString);
            byte[] result = new byte[256];
            System.arraycopy(decryptedData, 3, result, 0, result.length);
            // The two-character field at offset 248 of the text block selects between the
            // extractFPRIDInfo layout and the IdInfoParser layout.
            String idType = IdentityCardZ.extract(result, 248, 2);
            if (idType != null && idType.equals("")) {
                Map<String, String> fprInfo = IdentityCardZ.extractFPRIDInfo(result, null);
                identityCard.originalString = HexConverter.convert(decryptedData);
                identityCard.originalBytes = result;
                identityCard.idType = "";
                identityCard.chineseName = fprInfo.get("ID_CHINESE_NAME");
                identityCard.englishName = fprInfo.get("ID_NAME");
                identityCard.authorityCode = fprInfo.get("ID_ASSIGN_ORG");
                identityCard.birth = fprInfo.get("ID_BIRTHDAY");
                identityCard.birthPrim = identityCard.formatBirth(fprInfo.get("ID_BIRTHDAY"));
                identityCard.cardNo = fprInfo.get("ID_NUMBER");
                identityCard.nationality = fprInfo.get("ID_NATION_NAME");
                identityCard.sex = fprInfo.get("ID_GENDER_NAME");
                identityCard.issuanceDate = fprInfo.get("ID_VALID_FROM");
                identityCard.expiryDate = fprInfo.get("ID_VALID_TO");
                identityCard.UUID = managerInfo.getSerialNumber();
                identityCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();
            } else {
                Map<String, String> info = IdInfoParser.parse(result, null);
                //身份证
                identityCard.originalString = HexConverter.convert(decryptedData);
                identityCard.originalBytes = result;
                identityCard.name = info.get("ID_NAME");
                identityCard.address = info.get("ID_ADDRESS");
                identityCard.authority = info.get("ID_ASSIGN_ORG");
                identityCard.birth = info.get("ID_BIRTHDAY");
                identityCard.birthPrim = identityCard.formatBirth(info.get("ID_BIRTHDAY"));
                identityCard.cardNo = info.get("ID_NUMBER");
                identityCard.ethnicity = info.get("ID_NATION_NAME");
                // The raw period joins the two dates with a dash, so "20200101" and "20300101"
                // give "20200101-20300101".
                identityCard.period = info.get("ID_VALID_FROM") + "-" + info.get("ID_VALID_TO");
                Logger.print(identityCard.period);
                identityCard.periodPrim = identityCard.formatPeriod(info.get("ID_VALID_FROM"), info.get("ID_VALID_TO"));
                identityCard.sex = info.get("ID_GENDER_NAME");
                identityCard.periodStart = info.get("ID_VALID_FROM");
                identityCard.periodEnd = info.get("ID_VALID_TO");
                identityCard.UUID  = managerInfo.getSerialNumber();
                identityCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();
            }

            // The photo length is little-endian over bytes 0x104 and 0x105; for example, 0x00 then
            // 0x04 gives 0 + (4 << 8) = 1024.
            int len = ((decryptedData[0x104] & 0xFF)) + (((decryptedData[0x105] & 0xFF) << 8));
            Logger.info("OTGReaderDrvier", "len: " + len);

            // 0x106 起为照片数据
            byte[] photo = new byte[len];
            System.arraycopy(decryptedData, 0x106, photo, 0, photo.length);

            identityCard.avatar = photo;

            // dn is read only when the buffer runs past the photo plus 3 bytes; with len 1024 it
            // starts at 262 + 1024 + 3 = 1289.
            if (decryptedData.length > 0x106 + len + 3) {
                byte[] s = new byte[16];
                System.arraycopy(decryptedData, 0x106 + len + 3, s, 0, s.length);
                identityCard.dn = HexUtils.bytesToHex(s, 0, 0, 16);
                Logger.print(identityCard.dn);
            }
        }

        // The listener gets the text bytes, then the photo, then the full card, in that order;
        // nothing is sent when it is null.
        if (cardListener != null) {
            cardListener.idInfoText(identityCard.originalBytes);
            cardListener.idImage(identityCard.avatar);
            Logger.print("idImageLen:" + identityCard.avatar.length);
            cardListener.idInfo(identityCard);
        }
    }

    /**
     * Opens one TCP exchange with a 4-second connect timeout and a 7-second read timeout, writes
     * the request, and reads a frame of a 2-byte header, a 2-byte length, a command byte, a status
     * byte, len - 2 data bytes and a checksum byte. It returns only the data bytes, or null after
     * any socket or I/O error.
     */
    final byte[] sendToServer(byte[] in, String host, int port) {
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        byte[] response = null;
        try {

            socket = new Socket();
            socket.setTrafficClass(0x12);
            socket.setReceiveBufferSize(64);
            socket.setSendBufferSize(64);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(7000);
            // Binding to null lets the system pick an ephemeral local address and port.
            socket.bind(null);


            socket.connect(new InetSocketAddress(host, port), 4000);
            Logger.debug("", host + ":" + port);
            dos = new DataOutputStream(socket.getOutputStream());
            dos.write(in, 0, in.length);
            dos.flush();
            dis = new DataInputStream(socket.getInputStream());

            if (dis != null) {
                byte[] head = new byte[2];
                dis.readFully(head);
                byte[] lenAry = new byte[2];
                dis.readFully(lenAry);
                // The length counts the command and status bytes plus the data, so below 2 the
                // data array would be negative; for example, 10 gives 8 data bytes.
                int len = FrameCodec.toInt(false, 0, 2, lenAry);
                if (len < 2 || len > 0xFFFF) throw new IOException("invalid frame length: " + len);

                byte cmd = dis.readByte();
                byte state = dis.readByte();
                byte[] data = new byte[len - 2];
                dis.readFully(data);
                byte crc = dis.readByte();
                response = new CardResult().setCommand(cmd).setStatus(state).setHeader(head).setChecksum(crc).setData(data).getData();
                return response;
            } else throw new IOException("无法获取输入流");
        } catch (SocketException e) {
            Logger.error("Reader", "error", e);
        } catch (IOException e) {
            Logger.error("Reader", "error", e);
        } finally {
            // Streams are closed before the socket; errors while closing are only logged and do
            // not change the returned value.
            try {
                if (dos != null) dos.close();
                if (dis != null) dis.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                Logger.error("Reader", "error", e);
            }
        }
        return response;
    }


    //init CardReader Mananager
    private void initManager() {
        // Registers managerInfo with the shared manager, then reports states 0 and 4 in that
        // order.
        managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }

    /**
     * Every direct reader command calls this first; only transport state 3, which switchMode sets
     * when connected, lets it pass, and any other state throws.
     */
    private void checkReady() throws IOException {
        if (transport != null && transport.getState() == 3) return;
        if (null != transport) Logger.print("reader state: " + transport.getState());
        else Logger.print("reader null");
        throw new IOException("");
    }

    /**
     * Each call creates a new serial id and stores it as the sign random before any server is
     * contacted. The server list is the configured servers followed by the manager's servers. -10
     * means no manager, no servers or an interrupted wait.
     */
    final int readWithFailover() {

        GuidUtils.getInstance().newRandom();
        String str = GuidUtils.getInstance().getCurrentId();
        Logger.print("OTG正在读取,流水号:" + str);
        managerInfo.setSignRandom(str);

        int index = 0;
        boolean first = true;
        int tryCnt = 0;
        ServerSession serverSession = new ServerSession(stateListener);
        try {
            synchronized (serverLock) {
                if (managerService == null)
                    serverLock.wait();
            }
            if (managerService == null) return -10;

            List<ReaderServerInfo> servers = new ArrayList<>();
            for (int i = 0; i < managerInfo.theSetServer().size(); i++) {
                servers.add(managerInfo.theSetServer().get(i));
                // For each configured server, the saved index is reset to 0 before it is read back
                // below.
                managerService.saveServerIndex(0);
            }
            if (managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
                if (managerService.servers() != null && managerService.servers().size() != 0) {
                    servers.addAll(new ArrayList<>(managerService.servers()));
                }
                if (servers == null || servers.size() == 0) return -10;
            } else {
                servers.addAll(new ArrayList<>(managerService.servers()));
                if (servers == null || servers.size() == 0) return -10;
            }


            int startIndex = managerService.getServerIndex();
            // endIndex is the server just before startIndex in circular order: with 4 servers,
            // start 2 gives end 1 and start 0 gives end 3.
            int endIndex = (startIndex > 0) ? (startIndex - 1) : (servers.size() - 1);
            int tryTimes = 0;
            do {
                // index counts attempts on the current server; when it is 0, the saved server is
                // used, or the first one if the saved index is out of range.
                if (index == 0) {
                    if (startIndex < servers.size()) {
                        serverSession.setServer(servers.get(startIndex));
                    } else {
                        serverSession.setServer(servers.get(0));
                    }
                } else if (index >= failoverThreshold) {

                    if (startIndex == endIndex) {
                        break;
                    } else {
                        startIndex++;
                        if (startIndex >= servers.size()) {
                            startIndex = 0;
                        }
                    }


                    Logger.print(serverSession.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                    Logger.info("OTGReaderDrvier", serverSession.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                    serverSession.setServer(servers.get(startIndex % servers.size()));
                    index = 0;
                }
                try {
                    // A 50 ms pause before each attempt; an interrupt during it is ignored.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                Logger.print(serverSession.getServer() + "");
                Logger.print((++tryTimes) + "");
                if (serverListener != null)
                    serverListener.getThisServer(serverSession.getServer().host(), serverSession.getServer().port(), index + 1);
                tryCnt += 1;
                lastResult = runSession(serverSession);
                serverSession.close();
                index++;
                // -8 ends the loop only on the very first attempt; later -8 results fall through
                // to a retry.
                if (first && lastResult == -8)
                    return lastResult;
                // -10, -11 and positive codes end the read at once; 0 is success and saves
                // startIndex so the next read starts on the server that worked.
                if (lastResult == -10 || lastResult == -11 || lastResult > 0) {
                    return lastResult;
                } else if (lastResult == 0) {

                    managerService.saveServerIndex(startIndex);
                    return lastResult;
                }
                first = false;
            }
            while (retryPolicy != null && retryPolicy.tryAgain(tryCnt + 1));

            // This account skips the preferred-server fallback and returns the last loop result.
            if (managerInfo.accessAccount().equals("china_telecom")){
                return lastResult;
            }
            // 轮换服务器失败之后，依次尝试优先服务器

            if (  managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
                List<ReaderServerInfo> list = new ArrayList<ReaderServerInfo>(managerService.getManagerInfo().preferServers());
                for (int i = 0; i < list.size(); i++) {
                    ReaderServerInfo serverInfo = list.get(i);
                    serverSession.setServer(serverInfo);
                    if (serverListener != null)
                        serverListener.getThisServer(serverSession.getServer().host(), serverSession.getServer().port(), 1);
                    lastResult = runSession(serverSession);
                    if (lastResult == 0)
                        return lastResult;
                }
            }
            return lastResult;
        } catch (InterruptedException e) {
            Logger.error("OTGReaderDrvier", "", e);
            Logger.print(e.getMessage());
        } finally {
            serverSession.close();
        }
        return -10;
    }

    /**
     * Returns -5 when the worker has not finished within the given time, or waits without limit
     * when it is 0; the worker keeps running after a timeout and its result is then lost. The lock
     * is held while the thread starts, so its notify cannot come before lock.wait, which releases
     * the lock.
     */
    public int readWithTimeout(final long millisecond) throws IOException {

        status = "";
        final int[] result = new int[]{-5, 0};
        final Object lock = new Object();
        synchronized (lock) {
            netDelay = -1;
            Thread thread = new Thread() {
                public void run() {
                    rawString = "";
                    //中国电信才需要
                    if(managerInfo.accessAccount() != null && managerInfo.accessAccount().equals("china_telecom")) {
                        //第一步 测试固件支持
                        supported = isFirmwareSupported();
                        if (supported) {
                            Logger.print("");
                            //第二步向服务器请求应用秘钥
                            //向读卡器发送指令，请求读卡器信息
                            byte[] readerInfo = readReaderInfo();
                            //将读卡器信息发送至服务器，并从服务器返回加密的应用秘钥
                            if (readerInfo != null && readerInfo.length > 0) {
                                // The reader info goes to the first configured server, and its
                                // reply, possibly null, becomes the reader key.
                                ReaderServerInfo serverInfo = managerInfo.theSetServer().get(0);
                                byte[] sendToServerResult = sendToServer(readerInfo, serverInfo.host(), serverInfo.port());
                                //将秘钥通知驱动
                                setReaderKey(sendToServerResult);
                            }
                        } else {
                            Logger.print("");
                        }
                    }

                    result[0] = readWithFailover();
                    cardListener.onNetDelayChange(netDelay);
                    try {
                        synchronized (lock) {
                            lock.notify();
                        }
                    } catch (Exception e) {

                    }
                }
            };
            thread.start();
            try {
                lock.wait(millisecond);
            } catch (InterruptedException e) {
                // An interrupted wait returns -7, whatever the worker later produces.
                result[0] = -7;
                Logger.error("Reader", "error", e);
            }
        }
        return result[0];
    }

    /**
     * 释放驱动
     */
    public void release() {
        // managerService must be set, which the constructor's initManager does.
        managerService.unRegisterReceiver();
        transport.close();
    }

    public void setServerListener(IDecodeIDServerListener listener) {
        this.serverListener = listener;
    }

    /**
     * Sends the payload as command 18 and returns the reply data only when the status is 0; a null
     * reply or any other status throws.
     */
    public byte[] transmitCard(byte[] in) throws IOException {
        checkReady();
        CardResult result = transport.transceive(
                new CardResult()
                        .setCommand((byte) 18)
                        .setStatus((byte) 0)
                        .setData(in));

        if (result != null && result.getStatus() == 0)
            return result.getData();
        else throw new IOException("TransmitCard失败");
    }

    public String readDeviceId() throws IOException {
        checkReady();
        CardResult result = transport.transceive(
                new CardResult()
                        .setCommand((byte) 40)
                        .setStatus((byte) 0)
                        .setChecksum((byte) 40));

        if (result != null) {
            byte[] data = result.getData();
            byte[] buff = new byte[16];
            // The first 10 response bytes go to positions 6 to 15 of a zeroed 16-byte buffer, so
            // the hex string starts with twelve zeros, which isFirmwareSupported strips.
            System.arraycopy(data, 0, buff, 6, 10);
            return HexUtils.bytesToHex(buff, 0, 0, buff.length);
        } else return null;
    }

    //设置秘钥
    public void setReaderKey(byte[] value) {
        // Hands the key to the Reader instance; value may be null when sendToServer failed.
        cardReader.setKey(value);
    }

    public int switchMode() {
        int result = 0;
        // State 3 is the one checkReady requires; a disconnected transport is set to 0 and -1 is
        // returned.
        if (transport.isConnected()) transport.setState(3);
        else {
            transport.setState(0);
            result = -1;
        }
        return result;
    }


    /**
     * Sends command 17 and returns the reply data when the status is 0; on failure the raw reply
     * frame, if any, is logged before throwing.
     */
    public byte[] readCardData() throws IOException {
        checkReady();
        CardResult result = transport.transceive(
                new CardResult()
                        .setCommand((byte) 17)
                        .setStatus((byte) 0)
                        .setChecksum((byte) 17));
        if (result != null && result.getStatus() == 0)
            return result.getData();
        else {
            if (null != result)
                Logger.print("" + HexUtils.bytesToHex(result.getRaw(), 0, 0, result.getRaw().length));
            throw new IOException("");
        }
    }

    public void resetCard() throws IOException {
        checkReady();
        // Sends command 19; the reply is not checked.
        transport.transceive(
                new CardResult()
                        .setCommand((byte) 19)
                        .setStatus((byte) 0)
                        .setChecksum((byte) 19));
    }

    /**
     * Readers from one named manufacturer are checked by firmware id: the device id is hex-decoded
     * to text, and characters 1 to 3 are parsed as hex and must be at least 2017. For example,
     * "7E1" gives 2017 and passes, while any failure leaves i at 0 and fails. Other manufacturers
     * always pass.
     */
    public boolean isFirmwareSupported() {
        boolean supported = false;
        String usbManufacturerName = null;
        String idStr;
        int i;
        try {
            usbManufacturerName = getUsbManufacturer();
        } catch (Throwable e) {
            //低版本默认支持
            Logger.debug("OTGReaderDrvier", "unsupport downer than api 21");
            return true;
        }
        if ("SUNRISE".equals(usbManufacturerName)) {
            i=0;
            try {
                idStr = new String(HexUtils.hexToBytes(readDeviceId().replace("000000000000", "")));
                i = Integer.parseInt(idStr.substring(1, 4), 16);
                Logger.info("OTGReaderDrvier", idStr + "\n" + i);
            } catch (Exception e) {
                Logger.error("Reader", "error", e);
            }
            supported = i >= 2017;
        } else {
            supported = true;
        }

        return supported;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getUsbManufacturer() {
        String manu = "";
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();
            Collection<UsbDevice> collection = deviceMap.values();

            Iterator<UsbDevice> iterator = collection.iterator();
            if (iterator.hasNext()) {
                UsbDevice device = iterator.next();
                manu = device.getManufacturerName();
            }
        } catch (Throwable e) {
            Logger.debug("Reader",e.getMessage());
        }finally {
            return manu;
        }
    }

    /**
     * Sends an empty command and, when the reply has more than 2 bytes, keeps bytes 4 to 7 as
     * readerId and wraps them in a command-11 frame for sendToServer; otherwise it returns null.
     */
    public byte[] readReaderInfo() {
        byte[] readerData = transport.send_cmd_to_reader(new byte[] {});
        byte[] result = null;
        if (readerData != null && readerData.length >2) {
            byte[] reserveBytes = new byte[4];
            System.arraycopy(readerData, 4, reserveBytes, 0, reserveBytes.length);
            readerId = new String(reserveBytes);
            Logger.info("OTGReaderDrvier", readerId);
            result = new CardResult()
                    .setCommand((byte) 11)
                    .setData(reserveBytes)
                    .setChecksum((byte)0)
                    .getRaw();

        }
        return result;
    }

    private String[] cachedStrings = new String[]{"", "", "", "", ""};
    /**
     * Holds the key set through setReaderKey.
     */
    private Reader cardReader = new Reader();
    /**
     * Number of attempts on one server before readWithFailover moves to the next.
     */
    public int failoverThreshold = 2;
    String readerId = "";
    public long lastCheckTime = 0;
    public long lastReadTime = 0;

    //读取电池电量。
    public double readBattery() throws IOException {
        checkReady();
        CardResult result = transport.transceive(
                new CardResult()
                        .setCommand((byte) -12)
                        .setChecksum((byte) -12));
        if (result != null && result.getStatus() == 0){
            return (ReaderUtil.readFloatLE(result.getData(), 0) - 3.4) / (4.7 - 3.4);
        }
        else {
            if (null != result) {
                Logger.info("OTGReaderDrvier", HexUtils.bytesToHex(result.getRaw(), 0, 0, result.getRaw().length));
                Logger.print("" + HexUtils.bytesToHex(result.getRaw(), 0, 0, result.getRaw().length));
            }else {
                Logger.info("OTGReaderDrvier", "电量返回为空 ");
                Logger.print("电量返回为空 ");
            }
            throw new IOException("");
        }
    }
}
