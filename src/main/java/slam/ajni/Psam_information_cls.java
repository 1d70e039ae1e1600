/*
 * A plain holder with no logic. Every text or address field is a byte array allocated at a fixed
 * size, so a reader can fill it in place, while the type and the ports are ints.
 */
package slam.ajni;

/** What a PSAM card holds about its terminal, at the sizes the reader sends them. */
public class Psam_information_cls {
	public int type;
	/**
	 * Each primary setting has a _bak twin of the same size; for example, FSK_tel and FSK_tel_bak
	 * are both 21 bytes.
	 */
	public byte[] FSK_tel = new byte[21];
	public byte[] FSK_tel_bak = new byte[21];
	public byte[] apn = new byte[31];
	public byte[] user = new byte[31];
	public byte[] password = new byte[31];
	public byte[] SMSC = new byte[21];
	public byte[] SMSC_bak = new byte[21];
	/**
	 * Addresses are kept as four raw bytes rather than text, and each has separate int fields for
	 * its send and receive ports.
	 */
	public byte[] master_ip = new byte[4];
	public int master_sendport;
	public int master_recvport;
	public byte[] master_ip_bak = new byte[4];
	public int master_sendport_bak;
	public int master_recvport_bak;
	public byte[] upgrade_ip = new byte[4];
	public int upgrade_sendport;
	public int upgrade_recvport;
	public byte[] upgrade_ipbak = new byte[4];
	public int upgrade_sendport_bak;
	public int upgrade_recvport_bak;
	public byte[] binding_no = new byte[21];
	public byte[] service_id = new byte[16];
	public byte[] service_addr = new byte[256];
	public byte[] agent_name = new byte[31];
	public byte[] service_name = new byte[51];
	public byte[] service_tel = new byte[21];
	public byte[] user_tel = new byte[21];
	public byte[] user_addr = new byte[256];
	public byte[] psam_id = new byte[17];
	public byte[] date = new byte[8];
	public byte[] modify_date = new byte[7];
	public byte[] modify_name = new byte[10];
	public byte[] modify_txt = new byte[20];
	public byte[] version = new byte[2];
}
