/*
 * Turns the photo bytes read from an ID card into a displayable image, either as a Bitmap or as
 * image bytes, and hands drawing of a full card to IdCardImageMaker. Input of exactly 1024 bytes
 * is taken as wlt data: decodeImage writes it to a fixed file on external storage, WltDecoder
 * turns it into a png beside it, and decodeImageToFileInputStream opens that png. Input of any
 * other length is treated as an already encoded image. Every decode overwrites the same two files,
 * so the decode must finish before the png is read.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renletro.decoder.WltDecoder;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.Logger;
import com.renletro.reader.Notifier;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDImageUtil {
	/**获取Bitmap格式用户头像*/
	public static Bitmap dealIDImage(byte[] imageData) {
		Bitmap bitmap = null;

		// Only 1024-byte data goes through the file decoder; a 20000-byte JPEG, for example, goes
		// straight to decodeByteArray.
		if (imageData.length == 1024) {
			FileInputStream is = decodeImageToFileInputStream(imageData);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				// The stream is null when the png could not be opened, so the close is guarded.
				if (is != null) is.close();
			} catch (IOException e) {
				Logger.error("SRReader","error",e);
			}

		} else {
			try {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			} catch (Exception e) {
				Logger.error("SRReader","error",e);
			}
		}
		return bitmap;
	}

	/**获取byte[]格式的用户头像*/
	public static byte[] dealIDImageToByteArray(byte[] imageByteArray) {
		byte[] tmp = imageByteArray;
		try {
			// Data of any other length is returned as the same array, unchanged.
			if (imageByteArray.length == 1024) {
				// 返回解码后的图片
				FileInputStream in = decodeImageToFileInputStream(imageByteArray);
				// The buffer is sized from the file channel so readFully reads the whole png at
				// once. If the png could not be opened, in is null, and the resulting exception
				// lands in the catch, which returns null.
				tmp = new byte[(int) in.getChannel().size()];
				new DataInputStream(in).readFully(tmp);
				in.close();
			}
		} catch (Exception e) {
			Logger.error("SRReader","error",e);
			tmp = null;
		}
		return tmp;
	}

	/**解码头像照片，失败时给出提示*/
	private static void decodeImage(byte[] imageByteArray) {
		
		String wltFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123.wlt"; 
		String bmpFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123.png"; 
		// 先删去上一张证件的图片, 解码失败时不会读到它
		new File(bmpFile).delete();
		
		// 将byte写入文件
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(wltFile));
			try {
				fos.write(imageByteArray);
				fos.close();
			} catch (IOException e) {
				Logger.error("SRReader","error",e);
			}

			// 解码wlt文件
			new WltDecoder().decode(wltFile, bmpFile);
		} catch (FileNotFoundException e) {
			Notifier.show("解码头像失败");
			Logger.print("解码头像失败");
			Logger.error("SRReader","error",e);
		} catch (Throwable e){
			Notifier.show("解码头像失败，不支持64位处理器");
			Logger.print("解码头像失败，不支持64位处理器");
			Logger.info("SRReader",e.getMessage());
		}
	}


	/**解码头像照片，返回解码后图片文件的输入流，失败时返回null*/
	private static FileInputStream decodeImageToFileInputStream(byte[] imageByteArray) {
		// 调用解码方法
		decodeImage(imageByteArray);
		String bmpFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123.png";

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(bmpFile);
		} catch (FileNotFoundException e) {
			Logger.error("SRReader","error",e);
		}

		return fis;
	}


	public static Object makeIDImage(Activity activity, IdentityCardZ idcard) {
        IdCardImageMaker maker = new IdCardImageMaker(activity);
        return maker.generate(idcard);
	}
}
