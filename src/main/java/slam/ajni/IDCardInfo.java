/*
 * Holds one card's text as public strings, which IDCardProc.Parse_card_info fills in full on
 * success, with sex and ethnic group already turned from codes into names.
 */
package slam.ajni;

/** The text fields of a Chinese ID card, as IDCardProc reads them from the card's data. */
public class IDCardInfo {
	public String name;
	/** 男 / 女 */
	public String sex;
	/** the ethnic group's name */
	public String nation;
	/** yyyyMMdd */
	public String birth;
	public String address;
	public String id;
	public String authority;
	/** yyyyMMdd */
	public String startDate;
	/** yyyyMMdd, or 长期 */
	public String endDate;
}
