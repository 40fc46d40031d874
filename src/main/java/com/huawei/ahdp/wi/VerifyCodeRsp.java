/*
 * Holds one verification-code reply: an integer result code, its text description and the code
 * image kept as a string, each set and read through plain accessors that check nothing.
 */
package com.huawei.ahdp.wi;

public class VerifyCodeRsp {

	private int resultCode;
	private String resultDesc;
	private String codeImage;
	
	/**
	 * 获取验证码对应的图片
	 */
	public String getCodeImage()
	{
		return codeImage;
	}
	/**
	 * 获取请求结果
	 */
	public int getResultCode()
	{
		return resultCode;
	}
	/**
	 * 结果描述
	 */
	public String getResultDesc()
	{
		return resultDesc;
	}
	/**
	 * 设置验证码对应的图片
	 */
	public void setCodeImage(String codeImage)
	{
		this.codeImage = codeImage;
	}
	/**
	 * 设置请求结果
	 */
	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}
	/**
	 * 设置结果描述
	 */
	public void setResultDesc(String resultDesc)
	{
		this.resultDesc = resultDesc;
	}
}
