/*
 * Contact entry with name, number, sort key, contact count and latest contact time. compareTo
 * sorts higher contact counts first. When both counts exceed 9000, the more recent latest-contact
 * time comes first instead.
 */
package cn.xf125.pyzl.bo;

/**
 * 通讯录bo
 *
 */
public class PhoneBo implements Comparable<PhoneBo>{
	
	String name;
	String number;
	int contactTimes = 0;//联系次数
	String sortkey;
	long latestContact;//最近联系时间
	public PhoneBo(String name, String number, String sortkey,long latestContact){
		this.name = name;
		this.sortkey = sortkey;
		this.number = number;
		this.latestContact = latestContact;
		// A new entry counts as contacted once, replacing the field's initial 0.
		this.contactTimes = 1;
	}
	public long getLatestContact() {
		return latestContact;
	}
	public void setLatestContact(long latestContact) {
		this.latestContact = latestContact;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getContactTimes() {
		return contactTimes;
	}
	public void setContactTimes(int contactTimes) {
		this.contactTimes = contactTimes;
	}
	public String getSortkey() {
		return sortkey;
	}
	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
	
	@Override
	public int compareTo(PhoneBo another) {
		int flag = -1;
		// Example: counts 9500 and 9200 compare by time, newer first; counts 9500 and 3 compare by
		// count, so 9500 gives -1 and sorts first.
		if(contactTimes>9000 && another.contactTimes>9000){
			if(latestContact > another.latestContact){
				flag = -1;
			}else if(latestContact < another.latestContact){
				flag = 1;
			}else{
				flag = 0;
			}
		}else{
			if(contactTimes < another.contactTimes){
				flag = 1;
			}else if(contactTimes == another.contactTimes){
				flag = 0;
			}else{
				flag = -1;
			}
		}
		
		return flag;
	}
}
