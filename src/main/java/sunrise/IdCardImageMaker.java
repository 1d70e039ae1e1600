/*
 * Renders the front and back of an ID card as JPEG files from one IdentityCardZ record. generate
 * first copies the card fields into instance fields through setCardData. drawFrontImage and
 * drawBackImage then read those fields and draw text at fixed pixel positions onto template images
 * from the app assets, and the results are written into a temp folder under the app cache
 * directory. The outcome is wrapped in a Result: status 0 with a map of the two files, or -1 with
 * the exception message. The fields are overwritten on every generate call, so one instance holds
 * one card at a time.
 */
package sunrise;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.Logger;
import com.renletro.result.Result;
import com.renletro.result.Status;
import com.renletro.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IdCardImageMaker{
    private Activity activity;
    private String name;
    private String sex;
    private String ethnicity;
    private String birth;
    private String address;
    private String cardNo;
    private String authority;
    private String validFrom;
    private String validTo;
    private byte[] avatar;
    
    public IdCardImageMaker(Activity activity){
        this.activity = activity;
    }

    private Bitmap drawFrontImage() throws Exception{
		
        AssetManager am = activity.getResources().getAssets();
        InputStream in = am.open("on.jpg");
		// The decoded asset bitmap is immutable, so a mutable ARGB_8888 copy is made for the
		// Canvas to draw on.
		Bitmap bmp = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
		in.close();
        // The photo goes through IDImageUtil, so 1024-byte wlt data is decoded through external
        // storage first.
        Bitmap ph = IDImageUtil.dealIDImage(avatar);
		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint();

		//正面图样

		//姓名（汉字）
		p.setTextSize(43);
		canvas.drawText(name, 187 , 119, p);

		p.setTextSize(34);
		canvas.drawText(sex, 187 , 193, p);
		canvas.drawText(ethnicity, 375, 193, p);

		// Addresses wrap every 11 characters onto at most three lines. A 30-character address is
		// drawn as characters 0–10 at y 340, 11–21 at y 388 and 22–29 at y 428. Anything past 22
		// characters stays on the third line.
		final int LONG_ADDR_LEN = 11;
		int addrLen = address.length();
		if(addrLen > LONG_ADDR_LEN*2){
			canvas.drawText(address.substring(0, LONG_ADDR_LEN), 187 , 340, p);
			canvas.drawText(address.substring(LONG_ADDR_LEN, LONG_ADDR_LEN*2), 187 , 388, p);
			canvas.drawText(address.substring(LONG_ADDR_LEN*2), 187 , 428, p);
		}else if(addrLen > LONG_ADDR_LEN){
			canvas.drawText(address.substring(0, LONG_ADDR_LEN), 187 , 340, p);
			canvas.drawText(address.substring(LONG_ADDR_LEN), 187 , 388, p);
		}else{
			canvas.drawText(address, 187 , 340, p);
		}
        
        String year, month, day;
		// The date comes from birth when it has 8 characters, such as 19900315 (year 1990, month
		// 03, day 15), or when it contains 年, 月 and 日. Otherwise it is cut from characters 6–13 of
		// cardNo.
		if (StringUtil.isEmpty(birth)) {
			year = cardNo.substring(6,  10);
			month = cardNo.substring(10, 12);
			day = cardNo.substring(12, 14);
		} else {
			if(birth.length() == 8){
				year = birth.substring(0, 4);
				month = birth.substring(4, 6);
				day = birth.substring(6);
			}else if(birth.indexOf("年") != -1){
				year = birth.substring(0, birth.indexOf("年"));
				month = birth.substring(birth.indexOf("年") + 1, birth.indexOf("月"));
				day = birth.substring(birth.indexOf("月") + 1, birth.indexOf("日"));
			}else{
				year = cardNo.substring(6,  10);
				month = cardNo.substring(10, 12);
				day = cardNo.substring(12, 14);
			}
		}

		p.setTextSize(37);
		canvas.drawText(year, 187 , 266, p);
		canvas.drawText(month, 330, 266, p);
		canvas.drawText(day, 415, 266, p);

		//公民身份号码
		p.setTextSize(45);
		canvas.drawText(cardNo, 330, 525, p);

		// Copies the 290x356 region at the photo's top left to a region of the same size at x 600,
		// y 85, so the photo is not scaled.
		canvas.drawBitmap(ph, new Rect(0, 0, 290, 356), new Rect(600, 85, 600 + 290, 85 + 356), null);

        return bmp;
    }
    
    private Bitmap drawBackImage() throws Exception{

        AssetManager am = activity.getResources().getAssets();
        InputStream in = am.open("off.jpg");
		Bitmap bmp = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
		in.close();

		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint();
		p.setTextSize(33);
		canvas.drawText(authority, 405 , 457, p);
		
		//8位日期转为 yyyy.MM.dd 格式
		if(validFrom.length() == 8)
			validFrom = validFrom.substring(0, 4) + "." + validFrom.substring(4, 6) + "." + validFrom.substring(6);
		if(validTo.length() == 8)
			validTo = validTo.substring(0, 4) + "." + validTo.substring(4, 6) + "." + validTo.substring(6);
		
		p.setTextSize(32);
		canvas.drawText(validFrom + "-" + validTo, 405 , 530, p);

        return bmp;
    }

    private void setCardData(IdentityCardZ cardInfo){
        this.name = cardInfo.name;
        this.sex = cardInfo.sex;
        this.ethnicity = cardInfo.ethnicity;
        this.address = cardInfo.address;
        this.cardNo = cardInfo.cardNo;

        this.authority = cardInfo.authority;
        this.birth = cardInfo.birth;
        // period holds the start date in its first 8 characters, one separator, then the end. For
        // 20200101-20300101 (17 characters), validFrom is 20200101 and validTo is 20300101. A
        // shorter period keeps everything from index 9 as validTo.
        this.validFrom = cardInfo.period.substring(0,8);
        if(cardInfo.period.length() < 16){
            this.validTo = cardInfo.period.substring(9,cardInfo.period.length());
        }else{
            this.validTo = cardInfo.period.substring(9,17);
        }

        this.avatar = cardInfo.avatar;
    }

    public Object generate(IdentityCardZ cardInfo) {
        setCardData(cardInfo);
        
        Result result;
        try {
            // 证件图片只放在本应用的私有目录
            File picDir = new File(activity.getCacheDir(), "temp");
            // The cache temp folder is created on first use; later calls overwrite on.jpg and
            // off.jpg inside it.
            if(!picDir.exists()){
                picDir.mkdirs();
            }
            
            File picFile = new File(picDir, "on.jpg");
            Bitmap bmp = drawFrontImage();
            try {
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(picFile));

                    // Quality 100 is the highest JPEG setting. The stream is flushed and closed
                    // before the File is put in the result.
                    bmp.compress(CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
            } catch (IOException e) {
                    Logger.error("SRReader","error",e);
                    // Rethrown so that the outer catch turns the write error into a -1 Result
                    // instead of returning a file that was never written.
                    throw e;
            }
            

            File picFile2 = new File(picDir, "off.jpg");
            Bitmap bmp2 = drawBackImage();
            try {
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(picFile2));

                    bmp2.compress(CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
            } catch (IOException e) {
                    Logger.error("SRReader","error",e);
                    throw e;
            }
            
            Map<String,Object> idCardImage = new HashMap<String,Object>();
            idCardImage.put("cardon", picFile);
            idCardImage.put("cardoff", picFile2);
            
            // Callers find the front file under cardon and the back file under cardoff.
            result = new Result(new Status(0, "生成成功"), idCardImage);
            
        } catch (Exception e) {
            Logger.error("SRReader","身份证照片生成报错===========================================",e);
            result = new Result(new Status(-1, "错误：" + e.getMessage()), null);
        }
        return result;
    }
}
