package com.zenrano.ilcmylittlepony.bean;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Description：模板json对应的bean
 */
public class Template
{
		
		/** 模板id */
		public int            template_id;

		/** 模板版本号 */
		public int     version;

		/** 一星分数 */
		public int one_star;

		/** 二星分数 */
		public int two_star;
		
		/** 模板名称 */
		public String         name;

		/** 所需星星  */
		public int            stars;	

		/** 颜色列表 */
		public String         colors;

		/** 背景图片列表 */
		public String         bgs;
		
		/** 最低绘画分数 */
		public int            min_draw_score;		

		/** 最低程序分数 */
		public int            min_app_score;

		/** 年龄最小值  */
		public String         min_age;

		/** 年龄最大值  */
		public String         max_age;

		/** 程序时间 */
		public float           app_time;
		
		/** 绘画时间 */
		public float           draw_time;

		/** 内购id  */
        public String         iapId;

		/** 历史分数  */
        public int          history;
		
		/** 模板类型 */
		public String         ttype;
        /** 模板顺序 */
        public int          order;
		
		/** 约束坐标对应渲染色 */
        public SparseArray<Coordinate> coordinates;  
       
        /** 评分表 */
        public ArrayList<Score> scores;
        
}
