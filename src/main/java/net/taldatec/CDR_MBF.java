/*
 * Adds four rating results to a DATA record: record number, data_vn, money and type_cdr. These are
 * set through setters after construction, and toString writes the whole record as one
 * comma-separated line. The field order matches the rated output lines that FixRating_DATATest
 * reads back.
 */
package net.taldatec;

// a rated DATA record: the CDR_DATA fields and what the rating gave them
public class CDR_MBF extends CDR_DATA {	
	private static final long serialVersionUID = 1L;
	/**
	 * All four stay 0 until their setters run, and toString prints them as they are.
	 */
	private int record 				=0;
	private long data_vn			=0;
	private long money				=0;
	private int type_cdr			=0;
	
	public CDR_MBF(String[] data, String CodeService) {
		super(data, CodeService);
	}

	public void setrecord(int record) {
		this.record = record;
	}

	public void settype_cdr(int type_cdr) {
		this.type_cdr = type_cdr;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public void setData_vn(long data_vn) {
		this.data_vn = data_vn;
	}

	@Override
	public String toString() {
			// Sixteen values with no header and no quoting, so a value holding a comma shifts
			// every later column. For example, record 2 with data_vn 300, money 1500 and type_cdr
			// 1 ends in ",300,1500,1," followed by company and charging.
			return 		record + "," + getService() + "," + getScenario() + "," + getSubscriber() + "," + getCall_type() + "," + getCalling() + ","
					+ getStrDateTime() + "," 
					+ getData_limit() + "," + getData_before() + "," + getData_after() + "," + getData_use() + "," 
					+ data_vn + "," + money + "," + type_cdr + ","
					+ getCompany() + "," + getCharging();
	}
}
