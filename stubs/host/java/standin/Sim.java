package standin;

/** A SIM in a stand-in reader: its ICCID, whether it is blank, and what was written to it. */
public class Sim {
	public final String iccid;
	public boolean blank;
	/** false: the card refuses writes */
	public boolean writable = true;
	public String imsi = "";
	public String smsc = "";

	public Sim(String iccid, boolean blank) {
		this.iccid = iccid;
		this.blank = blank;
	}
}
