package cn.xf125.pyzl.bo;

import java.util.List;

import me.albenia.BaseBo;

/**
 * 消息列表
 *
 */
public class MessageListResp extends BaseBo {
	
	/**
	 * Holds the list of MessageBo items parsed into this response.
	 */
	private List<MessageBo> list;

	public List<MessageBo> getList() {
		return list;
	}

	
}
