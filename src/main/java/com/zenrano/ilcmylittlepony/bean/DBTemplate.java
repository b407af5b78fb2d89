/*
 * Holds the saved progress for one template, keyed by the template's id. G3ImageAdapter matches
 * these records by id to restore stars and history.
 */
package com.zenrano.ilcmylittlepony.bean;

import java.io.Serializable;

/**
 * Description：数据库中DBTemplate表对应的javabean
 */
public class DBTemplate implements Serializable
{	
    private static final long serialVersionUID = 4331732015806987669L;
    /**模版id**/
	public int id;
	
	/**获取星星个数**/
	public int star_count;
	
	/**历史分数**/
	public int history;
	
	@Override
    public String toString()
    {
		// Produces text such as DrawingInfo [id=3, star_count=2,history=80] for logging.
		StringBuilder builder = new StringBuilder();
		builder.append("DrawingInfo [id=");
		builder.append(id);
		builder.append(", star_count=");
		builder.append(star_count);
		builder.append(",history=");
		builder.append(history);
		builder.append("]");
		return builder.toString();
    }
}
