package com.pelvobex.device;

import android.content.Context;

import com.pelvobex.bluetooth.BluetoothClient;

import slam.ajni.IDCardInfo;

/**
 * Boolean methods return true on success, but int codes differ per method: checkPrinterStatus,
 * m3Updata and isWhiteCard use 0 for normal or success, while buzzerSwitch uses 1 for success and
 * anything else means it must be reopened. Both getIDCardInfo overloads share the pSynData
 * convention: element 1 tells whether the feature was synced, and element 0 is only meaningful
 * when it equals SYNC_HEAD.
 */
public interface IDevice
{
    /**
     * 初始化设备接口
     */
    void initLibDir(String idcardPath);
    
    /**
     * 获取错误信息
     * @return
     */
    String getErrorMsg();
    
    /**
     * 初始化外置设备
     * @return
     */
    boolean initEquipment();
    
    /**
     * 设置设备蓝牙接口
     * @param bluetoothClient
     */
    void setBluetoothClient(BluetoothClient bluetoothClient);
    
    /**
     * 获取蓝牙设备接口
     * @return
     */
    BluetoothClient getBluetoothClient();
    
    /**
     * 释放外置设备
     * @return
     */
    boolean releaseEquipment();
    
    /**
     * 获取并读取身份证信息
     * pSynData：同步特征，
     * pSynData[1] == 0x02 该同步特征未同步过
     * pSynData[1] == 0x01 该同步特征已同步过	
     * pSynData[0] == SYNC_HEAD 该同步特征正常 pSynData[0]有用
     * pSynData[0] ！= SYNC_HEAD 该同步特征不正常
     * @param pSynData
     * @return
     */
    IDCardInfo getIDCardInfo(short[] pSynData, byte[] synSpecil);
    
    /**
     * 打印特殊获取身份证信息，先同步地址信息，再同步身份证信息
     * @param pSynData：同步特征，
     * pSynData[1] == 0x02 该同步特征未同步过
     * pSynData[1] == 0x01 该同步特征已同步过	
     * pSynData[0] == SYNC_HEAD 该同步特征正常 pSynData[0]有用
     * pSynData[0] ！= SYNC_HEAD 该同步特征不正常
     * synSpecil：为0时，代表正常同步信息，为1时，代表先同步地址信息，再同步身份信息
     * @return
     */
    IDCardInfo getIDCardInfo(short[] pSynData, byte[] synSpecil, String filePath);
    
    /**
     * 获取打印机状态
     * @return 0-normal;
     *      1-paper is missing;
     *      2-The temperature of thehead is over high;
     */
    int checkPrinterStatus();
    
    /**
     * 设置设备是否支持识别身份证
     * @return 是否成功
     */
    boolean detectIDCardDevice();
    
    /**
     * 开关串口5电源
     * @param nPwr 0:关 1:开
     * @return
     */
    int uart5PwrSw(byte nPwr);
    
    /**
     * M3升级程序设置，暂支持MINI
     * @param nHeader 升级文件头 
     * @param nSignature 升级文件签名
     * @param nType 升级版本位置
     * @param nSWVersion 升级版本
     * @return 0:成功 1:失败
     */
    int m3Updata(byte[] nHeader, byte[] nSignature, byte nType, int nSWVersion);
    
    /**
     * 获取M3版本号
     * @param cFlash 版本号所在flash
     * @return 成功：版本号；失败：空
     */
    String getM3Version(byte cFlash);
    
    /**
     * 设置ps2参数
     * @param nParity
     *         0:NOPARITY 1:ODDPARITY 2:EVENPARITY
     * @param nBaudRate 波特率
     *            可以是任意值，boad的范围是从75-1152000
     * @param nByteSize 数据位
     *            5-8
     * @param nStopBits 停止位
     *            0:1bit 1:1.5bit 2:2bit
     * @return 返回串口句柄执行串口的一些操作
     */
    int ps2Open(int nParity, int nBaudRate, int nByteSize, int nStopBits);

    /**
     * PS2读
     * @param proBuf
     * @return
     */
    int ps2Read(byte[] proBuf);

    /**
     * 串口写
     * @param sendBuf
     * @param nLength
     * @return
     */
    int ps2Write(byte[] sendBuf, short nLength);

    /**
     * 关闭串口
     * @return
     */
    int ps2Close();
    
    /**
     * 低功耗初始化
     * @param context
     * @return
     */
    boolean lowPowerInit(Context context);
    
    /**
     * 低功耗关闭
     * @return
     */
    boolean lowPowerDeinit();
    
    /**
     * 打印消息
     * @param strMsg String 字符串,长度小于 500,strMsg != null
     * @return 结果：true=打印成功，false=打印失败（字符串不符合要求或超时，打印失败）
     */
    boolean printMsg(String strMsg);
    
    /**
     * 打印LOGO
     * @param imgMode
     *       imgMode=0 普通打印（速度快一些）
     *       imgMode=1高纬度打印（打印效果好一些）
     * @param nPrintWidth
     *       打印宽度，如果采用高纬度打印，则该值必须为 8 的整数倍。
     * @param mPrint
     *       图片数据，Bmp格式的数据数据，即包括   bmpfileHeader和BmpinfoHeader
     * @return
     *       结果: true=打印成功，false = 打印失败（参数错误或超时，打印失败）
     */
    boolean printLogo(int imgMode, int nPrintWidth, byte[] mPrint);
    
    /**
     * 设置打印字体
     * @param fontSize
     *        0 = 小字体
     *        其他 = 大字体
     */
    void setPrintFont(int fontSize);
    
    /**
     * 开始打印
     */
    void startPrint();

    /**
     * 是否有打印错误:true 打印错误 false 打印正常
     * @return
     */
    boolean isPrintError();
    
    /**
     * 读11005卡厂商代码
     * @param buf
     * 	buf为厂商代码，一个字节
     * @return
     *	结果: true 成功 false 失败
     */
    boolean getFactoryCode(byte[] buf);
    
    /**
     * 11005是否为白卡
     * @param bType
     *    bType 0 未开通卡 1 开通卡 2 二代CPU卡
     * @return
     *    1 失败  0则为成功
     */
    int isWhiteCard(byte bType);
    
    /**
     * 获取ICCID
     * @return 成功：ICCID；失败：空
     */
    String readIccid();
    
    /**
     * 读卡备份
     * @param pPsamInfo 卡管基本信息
     * @return false:失败 true:成功
     */  
    boolean readPsamInfo(PsamInfo pPsamInfo);
    
    /**
     * Takes the same PsamInfo holder as readPsamInfo.
     */
    boolean readPsamId(PsamInfo pPsamInfo);
    
    /**
     * 获取Psam卡槽索引
     * @return
     */
    byte getPsamSlotIdx();
    
    /**
     * modem重置
     * @return
     */
    boolean resetModem();
    
    /**
     * 检测卡
     * @param pAtr ATR
     * @param pAtrlen ATR长度
     * @return false:失败 true:成功
     */
    boolean detectPower(byte[] pAtr, short[] pAtrlen);
    
    /**
     * 检测psam卡
     * @return false:失败 true:成功
     */
    boolean detectPsam();

    /**
     * Psam登陆校验
     * @param pswd
     * @return false:失败 true:成功
     */
    boolean psamCheckLoginPswd(String pswd,String[] countLeft);

    /**
     * Psam修改登陆密码
     * @param oldPwd
     * @param newPwd
     * @return false:失败 true:成功
     */
    boolean psamChangeLoginPswd(String oldPwd, String newPwd,String[] countLeft);

    /**
     * 安全接口
     * @param pInputDataAddrIn 输入
     * @param dirIn 0:加密 1:解密
     * @param keyTypeIn 秘钥索引
     * @return false：失败 true：成功
     */
    boolean psamEncrypt(byte[] pInputDataAddrIn, byte dirIn, byte keyTypeIn);

    /**
     * 修改DES秘钥
     * @param verifyKeyNum
     * @param keyData
     * @param keyLen
     * @return
     */
    boolean psamChangeDesKey(byte verifyKeyNum, byte[] keyData, byte keyLen);
    
    /**
     * 写11005 sim卡 smsc
     * @param szSmsc
     * @return
     */
    boolean writeSimSmsc(String szSmsc);
    
    /**
     * 写11005 sim卡 IMSI
     * @param szImsi
     * @return
     */
    boolean writeSimImsi(String szImsi);
    
    /**
     * M3开关声音
     * @param nSwitch 0:开 1:关
     */
    boolean	audioSwitch(byte nSwitch);

    /**
     *M3上PWM 控制蜂鸣器
     * @param stutas 0 蜂鸣器关闭 1 蜂鸣器开启
     * @return 1 成功 其它表示异常 则需要进行重开
     */
    int buzzerSwitch(byte stutas);

}
