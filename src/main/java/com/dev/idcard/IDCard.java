/*
 * Holds the decoded fields of one card read as strings and byte arrays, plus status bytes and a
 * decode result set directly through public fields. Text fields go through plain getters and
 * setters. getNationName turns a numeric nation code into a name from the nations table and stores
 * that name in the nation field, so later getNation calls return the name rather than the code.
 * toString lists the string fields and the two period strings but leaves out the byte arrays,
 * status bytes and decodeResult.
 */
package com.dev.idcard;

import java.io.UnsupportedEncodingException;

public class IDCard {
    public byte SW1;   //读卡返回的SW1
    public byte SW2;   //读卡返回的SW2
    public byte SW3;

    public int decodeResult;   //decode result
    private String name;       //姓名
    private String sex;        //性别
    private String nation;     //民族

    private String birthday;   //出生日期
    private String address;    //住址
    private String idcardno;   //公民身份号码
    private String grantdept;  //签发机关
    private String userlifebegin;  //有效期限开始日期
    private String userlifeend;    //有效期限结束日期
    /**
     * wlt and finger are raw byte arrays; the setters and getters pass the same array reference
     * with no copy.
     */
    private byte[] wlt;
    private byte[] finger;
    private String passno;         //通行证号码
    private String signissuecount; //签发次数
    private String idcardtype;     //居住证类别
    private String chineseName;    //中文姓名
    private String idcardVersion;  //证件格式版本号
    private String applicationAgencyNo; //受理机关代码
    /**
     * Public like the SW bytes and decodeResult, with no accessor; in this class only toString
     * reads them.
     */
    public String strCommandPeroid;
    public String strDataPeroid;

    
    public String getName() {
    	return name;
    }
    public void setName(String name) {
    	this.name = name;
    }
    public String getSex() {
    	return sex;
    }
    public void setSex(String sex) {
    	this.sex = sex;
    }
    public String getNation() {
    	return nation;
    }
    
    /**
     * Indexed directly by nation code for codes 1..56; entry 0 and the last three entries are
     * labels that getNationName writes as literals instead of by index, so the table holds 60
     * entries in all.
     */
    private static final String[] nations = {"解码错",   "汉",      "蒙古", "回",    "藏",    "维吾尔", "苗",   "彝",   "壮",    "布依",
									         "朝鲜",   "满",      "侗",   "瑶",    "白",    "土家",   "哈尼", "哈萨克", "傣",   "黎", 
									     	"傈僳",    "佤",      "畲",   "高山",  "拉祜",   "水",     "东乡", "纳西",  "景颇",  "柯尔克孜", 
									    	  "土",  "达斡尔",  "仫佬",  "羌",     "布朗",   "撒拉",    "毛南", "仡佬",  "锡伯",   "阿昌", 
											"普米",  "塔吉克",   "怒",   "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安",  "裕固",   "京", 
											"塔塔尔",  "独龙",   "鄂伦春", "赫哲",  "门巴",   "珞巴",   "基诺", 
											"编码错",  "其他",  "外国血统"};
    
    public String getNationName(String nation) throws UnsupportedEncodingException {
        try{
            // A whitespace-only code returns "" and leaves the nation field unchanged; a null code
            // throws NullPointerException from trim.
            if("".equals(nation.trim())){
                return "";
            }
            // The untrimmed string is parsed, so leading zeros work ("01" gives 1 and then
            // nations[1], "汉") but surrounding spaces make parseInt fail.
            int nationcode = Integer.parseInt(nation);

            if(nationcode >= 1 && nationcode <= 56){
                this.nation=nations[nationcode];
            }
            else if (nationcode == 97) {
                this.nation="其他";
            }
            else if (nationcode == 98) {
                this.nation="外国血统";
            }
            else{
               // Any other number, such as 0, 57 or 99, becomes the code-error label.
               this.nation="编码错";
            }
            return this.nation;
        }catch (NumberFormatException e){
            // A non-numeric code is logged and rethrown as UnsupportedEncodingException, which
            // callers must catch.
            e.printStackTrace();
            throw  new UnsupportedEncodingException();
        }
    }
    public void setNation(String nation) {
    	this.nation = nation;
    }
    public String getBirthday() {
    	return birthday;
    }
    public void setBirthday(String birthday) {
    	this.birthday = birthday;
    }
    public String getAddress() {
    	return address;
    }
    public void setAddress(String address) {
    	this.address = address;
    }
    public String getIDCardNo() {
    	return idcardno;
    }
    public void setIDCardNo(String idcardno) {
    	this.idcardno = idcardno;
    }
    public String getGrantDept() {
    	return grantdept;
    }
    public void setGrantDept(String grantdept) {
    	this.grantdept = grantdept;
    }
    public String getUserLifeBegin() {
    	return userlifebegin;
    }
    public void setUserLifeBegin(String userlifebegin) {
    	this.userlifebegin = userlifebegin;
    }
    public String getUserLifeEnd() {
    	return userlifeend;
    }
    public void setUserLifeEnd(String userlifeend) {
    	this.userlifeend = userlifeend;
    }
    public byte[] getWlt() {
    	return wlt;
    }
    public void setWlt(byte[] wlt) {
    	this.wlt = wlt;
    }
    public byte[] getFinger() {
    	return finger;
    }
    public void setFinger(byte[] finger) {
    	this.finger = finger;
    }
    public String getPassno() {
    	return passno;
    }
    public void setPassno(String passno) {
    	this.passno = passno;
    }
    public String getSignissuecount() {
    	return signissuecount;
    }
    public void setSignissuecount(String signissuecount) {
    	this.signissuecount = signissuecount;
    }
    public String getIdcardtype() {
    	return idcardtype;
    }
    public void setIdcardtype(String idcardtype) {
    	this.idcardtype = idcardtype;
    }
    public String getChineseName() {
    	return chineseName;
    }
    public void setChineseName(String chineseName) {
    	this.chineseName = chineseName;
    }
    public String getIdcardVersion() {
    	return idcardVersion;
    }
    public void setIdcardVersion(String idcardVersion) {
    	this.idcardVersion = idcardVersion;
    }
    public String getApplicationAgencyNo() {
    	return applicationAgencyNo;
    }
    public void setApplicationAgencyNo(String applicationAgencyNo) {
    	this.applicationAgencyNo = applicationAgencyNo;
    }
    
    @Override
	public String toString() {
		return "IDCard{" +
				"name='" + name + '\'' +
				", sex='" + sex + '\'' +
				", nation='" + nation + '\'' +
				", birthday='" + birthday + '\'' +
				", address='" + address + '\'' +
				", idcardno='" + idcardno + '\'' +
				", grantdept='" + grantdept + '\'' +
				", userlifebegin='" + userlifebegin + '\'' +
				", userlifeend='" + userlifeend + '\'' +
				", passno='" + passno + '\'' +
				", signissuecount='" + signissuecount + '\'' +
				", idcardtype='" + idcardtype + '\'' +
				", chineseName='" + chineseName + '\'' +
				", idcardVersion='" + idcardVersion + '\'' +
				", applicationAgencyNo='" + applicationAgencyNo + '\'' +
				", strCommandPeroid='" + strCommandPeroid + '\'' +
				", strDataPeroid='" + strDataPeroid + '\'' +
				'}';
	}
}
