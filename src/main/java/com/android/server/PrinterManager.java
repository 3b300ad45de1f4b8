/*
 * Drives a printer through PrinterService: pages are drawn on an off-screen bitmap and then sent
 * as a raster image command. printer_open must succeed first, setting busy_flag. printer_setupPage
 * then creates the white canvas the draw methods paint on. printer_printPage checks printer
 * status, rasterizes the bitmap through printmap, and feeds and cuts the paper. print_flag marks
 * an exchange with the printer in progress, and printPage, drawBarcode and printer_version refuse
 * to start while it is set. A result of -5 means an exception or an already-open port; -6 means a
 * closed port or a busy printer.
 */
package com.android.server;

import android.device.PrinterService;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.Log;

public class PrinterManager {
	public PrinterService printer;

	/**
	 * cr is a single line feed; cut_pager and half_cut_pager are the two cut commands that
	 * printer_printPage alternates between.
	 */
	public int[] cr = { 0x0a };
	public int[] exit_page = { 0x1b, 0x4a, 0x79 };
	public int[] cut_pager = { 0x1d, 0x56, 0x30 };
	public int[] half_cut_pager = { 0x1d, 0x56, 0x31 };

	public boolean busy_flag = false;
	public boolean print_flag = false; // printing and getting status flag
	public Canvas mCanvas;
	public Bitmap mBitmap;
	/**
	 * Selects the next cut in printer_printPage: 0 sends half_cut_pager and 1 sends cut_pager, and
	 * the value flips after each printed page.
	 */
	public int flag = 0;
	// 初始化

	public PrinterManager() {
		printer = new PrinterService();
		Log.i("ZZ", "Printer Manager Start...");
	}

	// 打开打印机
	public int printer_open() {
		// An already-open port is refused with -5, the same code an exception from open_serial
		// gives.
		if (busy_flag) {
			return -5;
		}
		try {
			int ret = printer.open_serial();
			if (ret < 0) {
				Log.i("ZZ", "Printer Manager open serial filed ret = " + ret);
				return ret;
			}
			// busy_flag is set only when open_serial returns zero or more; a negative result is
			// passed back unchanged.
			busy_flag = true;
			return ret;
		} catch (Exception E) {
			return -5;
		}
	}

	// 关闭打印机
	public void printer_close() {
		try {
			printer.close_serial();
			// Both flags are cleared even if close_serial throws, so the manager can be opened
			// again.
			busy_flag = false;
			print_flag = false;
		} catch (Exception E) {
			busy_flag = false;
			print_flag = false;
		}
	}

	// 创建打印位图区域
	// //////////////////////////////////
	// 参数:
	// w 输入页的宽度，最大只能是384
	// h 输入页的高度
	// 返回值
	// 0 成功
	// -1 位图宽度大于384
	// /////////////////////////////////
	public int printer_setupPage(int w, int h) {
		int ret = 0;
		// The draw and print methods need this called first, since mCanvas and mBitmap stay null
		// until then.
		if (w > 384) {
			Log.i("zz", "Printer page width size > 384 , error!");
			return -1;
		}
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// The page starts all white, so only what is drawn is dark enough to print.
		mCanvas.drawColor(Color.WHITE);

		return ret;
	}

	// ///////////////////////////////////////////////
	// 打印机画直线
	
	// 参数 x0
	// 参数 y0
	// 参数x1,y1
	// 参数 lineWidth 直线粗细
	//
	// 返回值 0 成功
	// 非0 失败
	// //////////////////////////////////////////////
	public int printer_drawLine(int x0, int y0, int x1, int y1, int lineWidth) {
		int ret = 0;
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStrokeWidth(lineWidth);
		mCanvas.drawLine(x0, y0, x1, y1, p);
		return ret;

	}

	// //////////////////////////////////////
	// 打印机打印文字
	
	// 参数 data,输入打印的文字
	// 参数 X 文本起始打印位置
	// 参数 Y 文本起始打印Y位置
	// 参数 fontname 字体名称
	// 参数 fontsize 字体设置为输入大小
	// 参数 bold 字体设置为粗体
	// 参数 italic 未使用
	// 参数 rotate 未使用
	// 返回值 0 成功
	// 非0 失败
	// /////////////////////////////////////
	public int printer_drawText(String data, int x, int y, String fontname,
			int fontsize, boolean bold, boolean italic, int rotate) {
		int ret = 0;
		if (!busy_flag) {
			return -6;
		}
		if (fontsize < 12) { // minimal font size 12
			fontsize = 12;
		}

		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(fontsize);
		Typeface font = Typeface.create(fontname, bold ? Typeface.BOLD : Typeface.NORMAL);
		p.setTypeface(font);
		// y is the top of the text: the baseline goes fontsize + 2 below it, so y 10 at size 24
		// puts the baseline at 36.
		mCanvas.drawText(data, x, y + fontsize + 2, p);
		return ret;
	}

	public int printer_drawBarcode(String data, int x, int y, int barcodetype,
			int linewidth, int height, int rotate) {
		int ret = 0;

		// Like printer_printPage, this needs the port open and no exchange in progress. It sends
		// commands straight to the printer instead of drawing on the page.
		if (!busy_flag || print_flag) {
			return -6;
		}

		print_flag = true;
		try {

			// linewidth is given in hundredths: 250 becomes 2, and any value that lands outside
			// 1..3, such as 50 or 400, falls back to 2.
			linewidth = linewidth / 100;
			if (linewidth < 1 || linewidth > 3) {
				linewidth = 2;
			}
			int[] linewidth_cmd = { 0x1d, 0x77, linewidth };
			ret = printer.printer_write(linewidth_cmd, linewidth_cmd.length);
			// Heights that do not fit in one byte fall back to 100.
			if (height < 0 || height > 0xff) {
				height = 100;
			}

			int[] height_cmd = { 0x1d, 0x68, height };
			ret = printer.printer_write(height_cmd, height_cmd.length);
			if (rotate < 0 || rotate > 2) {
				rotate = 0;
			}

			int[] rotate_cmd = { 0x1d, 0x48, rotate };
			ret = printer.printer_write(rotate_cmd, rotate_cmd.length);
			// When an out-of-range type returns -1 here, the three setting commands have already
			// been sent.
			if (barcodetype < 0 || barcodetype > 8) {
				print_flag = false;
				return -1;
			}

			// The barcode command carries the type and the character count, followed by each
			// character's code as one int.
			int cmd[] = { 0x1d, 0x6b, barcodetype, data.length() };
			int temp_buf[] = new int[cmd.length + data.length()];

			System.arraycopy(cmd, 0, temp_buf, 0, cmd.length);

			for (int i = cmd.length; i < cmd.length + data.length(); i++) {
				temp_buf[i] = data.charAt(i - cmd.length);
			}

			ret = printer.printer_write(temp_buf, temp_buf.length);
			print_flag = false;
		} catch (Exception E) {
			print_flag = false;
			return -5;
		}
		// ret holds the result of the last write only.
		return ret;
	}

	// ///////////////////////////////////////////////
	// 打印机打印位图
	
	// 参数 picpath,图片路径,支持的格式有.png .jpg .bmp .gif
	// 参数 xDest
	// 参数 yDest 图片左上顶点位置
	// 参数 widthDest 位图宽度
	//
	// 返回值 0 成功
	// -1 位图为null
	// -2 位图宽度大于384
	// //////////////////////////////////////////////

	public int printer_drawBitmap(String picpath, int xDest, int yDest,
			int widthDest) {
		int ret = 0;
		Paint p = new Paint();
		if (!busy_flag) {
			return -6;
		}
		Log.d("zz", "Printer Open image:" + picpath);

		Bitmap bmp = BitmapFactory.decodeFile(picpath);

		if (bmp == null) {
			return -1;
		}

		if (bmp.getWidth() > 384) {
			
			return -2;
		}

		// DARKEN keeps the darker of the image and page pixels, so white areas of the image do not
		// erase what is already drawn.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		mCanvas.drawBitmap(bmp, xDest, yDest, p);

		return ret;
	}

	// 打印机获取打印状态
	// 参数 无
	// 返回值 0 打印机为正常状态
	// 非0 打印机状态异常
	// -1 初始化失败
	// -5 异常
	//
	public int printer_getStatus() {
		int ret=0;
		try {
			print_flag = true;
			int[] result = printer.printer_read();
			// A first byte of 0x04 is reported as -1. Any other nonzero first byte is combined
			// with the second byte, so 0x02 and 0x01 give (0x01 << 8) + 0x02 = 258.
			if (result[0] == 0x04) {
				print_flag = false;
				return -1;
			}

			if (result[0] != 0) {
				ret = (result[1] << 8) + result[0];
				print_flag = false;
				Log.i("zz", "Printer error =" + ret);
				return ret;
			} else {
				print_flag = false;
				return 0;
			}
		} catch (Exception E) {
			print_flag = false;
			return -5;
		}
	}

	// /////////////////////////////////
	// 打印机打印内容
	
	// 参数 rotate 保留
	// 返回值 0 成功
	// 非0 失败
	// /////////////////////////////////
	public int printer_printPage(int rotate) {
		int ret = 0;
		if (!busy_flag) {
			return -6;
		}

		if (print_flag) {
			return -6;
		}
		try {
			print_flag = true;
			// Status is read before printing, so a printer error stops the page and is returned
			// with the same encoding as printer_getStatus.
			int[] result = printer.printer_read();

			if (result[0] == 0x04) {
				print_flag = false;
				return -1;
			}

			if (result[0] != 0) {
				ret = (result[1] << 8) + result[0];
				Log.i("zz", "Printer error =" + ret);
				print_flag = false;
				return ret;
			} else {
				ret = printmap(mBitmap);
				if (ret < 0) {
					print_flag = false;
					return ret;
				}
				// Two line feeds follow the image, then the alternating cut and two exit_page
				// commands.
				printer.printer_write(cr, 1);
				printer.printer_write(cr, 1);
				// alternate between half cut and full cut
				if(flag == 0)
				{
					printer.printer_write(half_cut_pager, 3);
					flag = 1;
				}else{
					printer.printer_write(cut_pager, 3);
					flag = 0;
				}
				
				printer.printer_write(exit_page, 3);
				printer.printer_write(exit_page, 3);
				print_flag = false;
			}
		} catch (Exception E) {
			print_flag = false;
			return -5;
		}
		return ret;

	}
	
	
	// ///////////////////////////////////////////////
	// 获取打印机版本号
	// 获取当前打印机版本号
	
	// 参数
	// 返回值 null 操作异常
	// 非null 返回字符串内容
	// //////////////////////////////////////////////
	public byte[] printer_version()
	{
		int[] cmd = { 0x1d, 0x49 };
		
	
		if (!busy_flag) {
			return null;
		}

		if (print_flag) {
			return null;
		}
		
		try {
			

			print_flag = true;
			int result[] = printer.printer_recv(cmd,2);
			
			// Each int is cut to its low 8 bits.
			byte[] result_byte = new byte[result.length];
			print_flag = false;
			
			for (int i = 0; i < result.length; i++)
			{
				result_byte[i] = (byte) result[i];
				

			}
			return result_byte;
			
		} catch (Exception E) {
			print_flag = false;
			return null;
		}
	
	}

	/**
	 * Converts the bitmap to one bit per dot and sends it as a raster image: a header with the
	 * width in bytes and the height in dots, then the rows. Returns -1 for a null bitmap, -2 for a
	 * width over 384 and -5 if the data write throws.
	 */
	public int printmap(Bitmap bmp) {
		if (bmp == null) {
			return -1;
		}

		int[] pixels = new int[bmp.getByteCount()];

		byte[] setdat = new byte[48]; // 384点阵 占用384/8= 48个字节
		// finaldat is sized for the widest row; only finaldat_len entries are sent.
		int[] finaldat = new int[48 * bmp.getHeight()];
		for (int i = 0; i < setdat.length; i++) {
			setdat[i] = 0;
		}

		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
				bmp.getHeight());

		int height = bmp.getHeight();
		int width = bmp.getWidth();
		if (width > 384) {
		
			return -2;
		}

		// Rows are padded to whole bytes, so width 384 gives 48 and width 100 gives 13.
		int width_bytes = (width + 7) / 8;
		int index = 0;
		int finaldat_len = 0;
		// raster bit image header: width in bytes and height in dots, low byte first
		write_byte(0x1d);
		write_byte(0x76);
		write_byte(0x30);
		write_byte(0x00);

		write_byte((byte) ((width_bytes >> 0) & 0xFF));
		write_byte((byte) ((width_bytes >> 8) & 0xFF));
		// For example, height 300 is sent as 0x2C and then 0x01.
		write_byte((byte) ((height >> 0) & 0xFF));
		write_byte((byte) ((height >> 8) & 0xFF));
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int color = pixels[i * width + j];

				int red = (color & 0x00FF0000) >> 16;
				int green = (color & 0x0000FF00) >> 8;
				int blue = color & 0x000000FF;
				// dark pixels become printed dots
				if (red < 100 && green < 100 && blue < 100) {
					// Dots are packed most significant bit first: pixel 0 sets 0x80 of byte 0, and
					// pixel 9 sets 0x40 of byte 1.
					setdat[index / 8] |= 0x80 >> (index % 8);
				}
				index++;
			}

			// After a row, index equals the width, so cnt matches width_bytes and finaldat ends up
			// with height * width_bytes entries.
			int cnt = (index + 7) / 8;
			for (int k = 0; k < cnt; k++) // 384点宽，384/8=48字节
			{
				finaldat[finaldat_len++] = setdat[k];
			}
			// setdat is cleared so the next row starts with no dots.
			index = 0;
			for (int m = 0; m < setdat.length; m++) {
				setdat[m] = 0;
			}

		}

		try {
			printer.printer_write(finaldat, finaldat_len);
		} catch (Exception E) {
			return -5;
		}
		return 0;
	}

	/**
	 * Write errors are only logged, so a failed header byte does not change printmap's result.
	 */
	public void write_byte(int data) {
		int temp[] = new int[1];
		temp[0] = data;
		try {
			printer.printer_write(temp, 1);
		} catch (Exception E) {
			Log.i("zz", "Printer write byte error");
		}

	}

}
