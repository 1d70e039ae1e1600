package scan.idcard.reg;

/**
 * Stand-in for the vendor's camera/OCR engine (native, not to be had here). BlueMethod creates it
 * at start; creating it does nothing else.
 */
public class Common {
	private static Common instance;
	private String libDir;

	public static synchronized Common getInstance() {
		if (instance == null) instance = new Common();
		return instance;
	}

	public void initLibDir(String path) {
		libDir = path;
	}
}
