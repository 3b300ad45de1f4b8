package com.dev.idcard;

/**
 * Raw card fields as bytes before decoding; the array lengths are not checked here.
 */
public class IDCardByte {
    public byte[] name;       //姓名
    public byte[] sex;        //性别
    public byte[] nation;     //民族
    public byte[] birthday;   //出生日期
    public byte[] address;    //住址
    public byte[] idcardno;   //公民身份号码
    public byte[] grantdept;  //签发机关
    public byte[] userlifebegin;  //有效期限开始日期
    public byte[] userlifeend;    //有效期限结束日期
    public byte[] wlt;
    public byte[] finger;

    public byte[] passno;  //通行证号码
    public byte[] signissuecount; //签发次数
    public byte[] idcardtype;     //居住证类别
    public byte[] chineseName;    //中文姓名
    public byte[] idcardVersion;  //证件格式版本号
    public byte[] applicationAgencyNo; //受理机关代码
}
