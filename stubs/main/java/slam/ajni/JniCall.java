package slam.ajni;

/**
 * Stand-in for the vendor's native library of the "Mini" terminal (printer, PSAM, SIM, RFID,
 * camera, modem... through JNI; not to be had here). No library loads, so mLoadLibraryOk stays
 * false and every call answers API_NO_DEVICE.
 */
public class JniCall {
	public static final int API_NO_DEVICE = -1;
	public static boolean mLoadLibraryOk = false;
	private static JniCall instance;

	public static synchronized JniCall getInstance() {
		if (instance == null) instance = new JniCall();
		return instance;
	}

	public int Mini_Init(int a0) { return API_NO_DEVICE; }
	public int Mini_audio_deinit() { return API_NO_DEVICE; }
	public int Mini_audio_init() { return API_NO_DEVICE; }
	public int Mini_audio_switch(byte a0) { return API_NO_DEVICE; }
	public int Mini_battery_detect(byte[] a0, short[] a1) { return API_NO_DEVICE; }
	public int Mini_battery_update(byte a0, short a1) { return API_NO_DEVICE; }
	public int Mini_buzzer_switch(byte a0) { return API_NO_DEVICE; }
	public int Mini_camera_switch(byte a0) { return API_NO_DEVICE; }
	public int Mini_cashbox_switch(byte a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_dataflash_detect() { return API_NO_DEVICE; }
	public int Mini_gpiod_switch(byte a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_idcard_device_detect() { return API_NO_DEVICE; }
	public int Mini_idcard_enter_transparent() { return API_NO_DEVICE; }
	public int Mini_idcard_exit_transparent() { return API_NO_DEVICE; }
	public int Mini_idcard_read(short a0, byte[] a1, short[] a2) { return API_NO_DEVICE; }
	public int Mini_key_get_key(byte a0) { return API_NO_DEVICE; }
	public int Mini_key_keep_switch(byte a0) { return API_NO_DEVICE; }
	public int Mini_led_switch(byte a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_log_switch(byte a0) { return API_NO_DEVICE; }
	public int Mini_lowpower_enter() { return API_NO_DEVICE; }
	public int Mini_lowpower_exit() { return API_NO_DEVICE; }
	public int Mini_m3_updata(byte[] a0, byte[] a1, byte a2, int a3) { return API_NO_DEVICE; }
	public int Mini_modem_deinit() { return API_NO_DEVICE; }
	public int Mini_modem_init() { return API_NO_DEVICE; }
	public int Mini_modem_rec_data(byte[] a0, int[] a1, byte a2) { return API_NO_DEVICE; }
	public int Mini_modem_reset() { return API_NO_DEVICE; }
	public int Mini_printer_IsPaperExist() { return API_NO_DEVICE; }
	public int Mini_printer_TempDet(int[] a0) { return API_NO_DEVICE; }
	public int Mini_printer_bmp_print(short a0, short a1, byte[] a2, byte a3, byte a4) { return API_NO_DEVICE; }
	public int Mini_printer_density_set(byte a0) { return API_NO_DEVICE; }
	public int Mini_printer_font_print(byte a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_printer_parameter_set(byte[] a0) { return API_NO_DEVICE; }
	public int Mini_printer_start() { return API_NO_DEVICE; }
	public int Mini_printer_status_get() { return API_NO_DEVICE; }
	public int Mini_printer_stop() { return API_NO_DEVICE; }
	public int Mini_ps2_deinit() { return API_NO_DEVICE; }
	public int Mini_ps2_init(int a0, int a1, int a2, int a3) { return API_NO_DEVICE; }
	public int Mini_ps2_read(byte[] a0) { return API_NO_DEVICE; }
	public int Mini_ps2_write(byte[] a0, short a1) { return API_NO_DEVICE; }
	public int Mini_psam_apdu(byte[] a0, char a1, byte a2, byte[] a3, char[] a4) { return API_NO_DEVICE; }
	public int Mini_psam_apdu_init() { return API_NO_DEVICE; }
	public int Mini_psam_apdu_register() { return API_NO_DEVICE; }
	public int Mini_psam_des_encrypt(byte[] a0, byte a1, byte a2, byte[] a3, byte a4, byte[] a5) { return API_NO_DEVICE; }
	public int Mini_psam_detect() { return API_NO_DEVICE; }
	public int Mini_psam_history_get(byte a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6, byte[] a7) { return API_NO_DEVICE; }
	public int Mini_psam_id_get(byte a0, byte[] a1, byte[] a2, byte[] a3) { return API_NO_DEVICE; }
	public int Mini_psam_information_get(Psam_information_cls a0, byte a1, byte[] a2, byte[] a3) { return API_NO_DEVICE; }
	public int Mini_psam_logon_pswd_verify(byte[] a0, byte a1, byte a2, byte[] a3, byte[] a4) { return API_NO_DEVICE; }
	public int Mini_psam_poweron_password_modify(byte[] a0, byte a1, byte[] a2, byte a3, byte[] a4, byte a5, byte[] a6) { return API_NO_DEVICE; }
	public int Mini_psam_poweron_password_vef(byte[] a0, byte a1, byte[] a2, byte a3, byte[] a4) { return API_NO_DEVICE; }
	public int Mini_psam_pwrdown(byte a0) { return API_NO_DEVICE; }
	public int Mini_psam_pwrup(byte a0, byte a1, short[] a2, byte[] a3) { return API_NO_DEVICE; }
	public int Mini_psam_search(byte[] a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5, byte[] a6, byte[] a7) { return API_NO_DEVICE; }
	public int Mini_psam_slotidx_sel(byte a0) { return API_NO_DEVICE; }
	public int Mini_psam_userinfo_get(byte[] a0, byte a1, byte a2, byte[] a3, byte[] a4, Psam_information_cls a5) { return API_NO_DEVICE; }
	public int Mini_release() { return API_NO_DEVICE; }
	public int Mini_rfid_card_is_remove(byte[] a0) { return API_NO_DEVICE; }
	public int Mini_rfid_close() { return API_NO_DEVICE; }
	public int Mini_rfid_ewallet_charge(byte a0, byte a1, int[] a2) { return API_NO_DEVICE; }
	public int Mini_rfid_ewallet_init(byte a0, int a1) { return API_NO_DEVICE; }
	public int Mini_rfid_ewallet_read(byte a0, int[] a1) { return API_NO_DEVICE; }
	public int Mini_rfid_halt() { return API_NO_DEVICE; }
	public int Mini_rfid_m1card_pswd_verify(byte a0, byte a1, byte[] a2, byte[] a3) { return API_NO_DEVICE; }
	public int Mini_rfid_m1card_read(byte a0, byte[] a1, byte[] a2) { return API_NO_DEVICE; }
	public int Mini_rfid_m1card_write(byte a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_rfid_search(byte a0, int a1, byte[] a2, byte[] a3) { return API_NO_DEVICE; }
	public int Mini_rfid_send_apdu(byte[] a0, short a1, byte[] a2, short[] a3) { return API_NO_DEVICE; }
	public int Mini_scangun_clear_buffer() { return API_NO_DEVICE; }
	public int Mini_scangun_control(byte a0) { return API_NO_DEVICE; }
	public int Mini_scangun_recv(byte[] a0) { return API_NO_DEVICE; }
	public int Mini_scangun_send(byte[] a0, short a1) { return API_NO_DEVICE; }
	public int Mini_sim_blank_check(byte a0, byte[] a1, byte[] a2, byte[] a3, byte[] a4, byte[] a5) { return API_NO_DEVICE; }
	public int Mini_sim_iccid_get(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_iccid_get_cmcc(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_iccid_write_cmcc(byte[] a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_sim_imsi_get_cmcc(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_imsi_write(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_imsi_write_cmcc(byte[] a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_sim_info_read(byte a0, byte a1, byte[] a2, byte[] a3, byte a4) { return API_NO_DEVICE; }
	public int Mini_sim_info_write(byte a0, byte a1, byte a2, byte[] a3, byte a4) { return API_NO_DEVICE; }
	public int Mini_sim_pin_modify_cmcc(byte[] a0, byte a1, byte[] a2, byte a3, byte[] a4, byte a5, byte[] a6, byte a7, byte a8) { return API_NO_DEVICE; }
	public int Mini_sim_seqno_get_cmcc(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_smsc_get_cmcc(byte[] a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_sim_smsc_write(byte[] a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_sim_smsc_write_cmcc(byte[] a0, byte a1) { return API_NO_DEVICE; }
	public int Mini_sim_write_all_cmcc(byte[] a0, byte a1, byte[] a2, byte a3, byte[] a4, byte a5, byte[] a6, byte a7, byte[] a8, byte a9, byte[] a10, byte a11, byte[] a12, byte a13, byte[] a14, byte a15, byte[] a16, byte a17, byte[] a18, byte a19, byte[] a20, byte a21, byte[] a22, byte a23) { return API_NO_DEVICE; }
	public int Mini_sim_write_all_cmcc_new(byte[] a0, short a1, byte[] a2, short[] a3) { return API_NO_DEVICE; }
	public int Mini_version_get(byte a0, byte[] a1) { return API_NO_DEVICE; }
	public int Mini_wait_timeout_set(int a0) { return API_NO_DEVICE; }
}
