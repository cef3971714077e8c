/*
 * Fixed table of partner entries, each holding a kind, a partner id, a source id and a label;
 * getCurrentParter picks the one entry that XiuConfig compares its partner ids against.
 */
package com.telvivex.xiaozhansdk.common;

public enum ParterEnum{
	kuail88(980,11,899000,"kuail88"),
	blg98(980,19,899001,"blg98"),
	zuiai98(980,13,899003,"zuiai98"),
	jule88(980,20,899005,"jule88"),
	keliao99(980,12,899006,"keliao99"),
	xinxiu8(980,22,899008,"xinxiu8");
	

	private final int kind;
	private final int parterId;
	private final int sourceId;
	private final String des;
	
	public int getSourceId() {
		return sourceId;
	}
	
	ParterEnum(int kind,int parterId,int sourceId,String des){
		this.kind=kind;
		this.parterId=parterId;
		this.sourceId=sourceId;
		this.des=des;
	}
	
	/**
	 * Hard-wired to xinxiu8, so getCurrentParter().getParterId() yields 22 and XiuConfig's partner
	 * checks take their 22 branches.
	 */
	public static ParterEnum getCurrentParter(){
		return ParterEnum.xinxiu8;
	}
	
	public int getKind() {
		return kind;
	}

	public int getParterId() {
		return parterId;
	}

	public String getDes() {
		return des;
	}
	


}
