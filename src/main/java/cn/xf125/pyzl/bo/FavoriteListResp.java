/*
 * Response carrying a list of favorites on top of the fields inherited from BaseBo.
 */
package cn.xf125.pyzl.bo;

import java.util.List;

import me.albenia.BaseBo;

/**
 * 收藏
 *
 */
public class FavoriteListResp extends BaseBo {
	
	private List<FavoriteBo> list;

	public List<FavoriteBo> getList() {
		return list;
	}

	public void setList(List<FavoriteBo> list) {
		this.list = list;
	}
	
}
