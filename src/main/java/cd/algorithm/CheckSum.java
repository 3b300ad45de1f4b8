/*
 * Computes and checks one-byte additive checksums, either over a hex string or over an int array,
 * always reduced modulo 256.
 */
package cd.algorithm;

public class CheckSum {


	/**
	 * 功能：生成校验和
	 * 
	 * @param data
	 *            需要计算校验字的数据
	 */
	public static String makeChecksum(String data) {
		if (data == null || data.isEmpty()) {
			return "";
		}
		// Data must hold an even count of hex digits. Each pair is parsed and summed, so "0A0B"
		// gives 10+11=21, which is returned as "15".
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			System.out.println(s);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		/**
		 * 用256求余能够使数值控制在0~255之间
		 */
		int mod = total % 256;
		String hex = Integer.toHexString(mod);
		len = hex.length();
		// 如果不够校验位的长度，补0,这里用的是两位数
		if (len < 2) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * 功能：检验校验和
	 * 
	 * @param data
	 * @param sign
	 * @return boolean
	 */
	public static boolean checkChecksum(String data, String sign) {
		if (data == null || data.isEmpty()) {
			return false;
		}
		if (sign == null || sign.isEmpty()) {
			return false;
		}
		// The comparison is case-sensitive and toHexString yields lowercase, so a sign of "FE"
		// fails where "fe" passes.
		String checksum = makeChecksum(data);
		if (checksum.equals(sign)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能：检验校验和
	 * 
	 * @param data
	 * @param sign
	 * @return boolean
	 */
	public static boolean checkChecksum(int[] data, int sign) {
		int total = 0;
		for (int temp : data) {
			total += temp;
		}
		int mod = total % 256;
		if (sign == mod) {
			return true;
		} else {
			return false;
		}
	}
}
