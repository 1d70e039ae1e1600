package scan.idcard.reg;

/**
 * Stand-in for the vendor's camera/OCR engine of the "Mini" terminal (native, not to be had
 * here). BlueMethod creates it at start; creating it does nothing else. Its settings are kept;
 * with no engine, taking a picture and analysing one fail (-1, null).
 */
public class Common {
	private static Common instance;
	private String libDir;

	public static synchronized Common getInstance() {
		if (instance == null) instance = new Common();
		return instance;
	}

	private final java.util.Map<String, Object> settings = new java.util.HashMap<>();

	public void initLibDir(String path) {
		libDir = path;
	}

	public void init(android.content.Context context, int jpegQuality) { settings.put("quality", jpegQuality); }
	public void deinit() { settings.clear(); }
	public void setTipInfo(String text) { settings.put("tip", text); }
	public void setTipInfo(String text, int size, int color) { settings.put("tip", text); }
	public void setExitInfo(String text) { settings.put("exit", text); }
	public void setExitInfo(String text, int size, int color) { settings.put("exit", text); }
	public void setTakeAgainInfo(String text, int size, int color) { settings.put("again", text); }
	public void setTakeOkInfo(String text, int size, int color) { settings.put("ok", text); }
	public void setDisplayOrientation(int degrees) { settings.put("orientation", degrees); }
	public void setFlashMode(int mode) { settings.put("flash", mode); }
	public void setFocusMode(int mode) { settings.put("focus", mode); }
	public void setTerminalType(int type) { settings.put("terminal", type); }
	public void setBlurDetectLevel(int level) { settings.put("blur", level); }

	public int Mini_camera_ratio(int width, int height) { return -1; }
	public int Mini_camera_play(byte[] path, byte[] buf, int[] bufLen) { return -1; }
	public int Mini_pic_ana(byte[] path, byte[] out, int type, byte[] res, int[] resLen) { return -1; }
	public String[] Mini_pic_ana(byte[] path, byte[] out, int type) { return null; }
}
