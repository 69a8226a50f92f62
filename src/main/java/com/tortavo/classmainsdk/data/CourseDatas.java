/*
 * Process-wide cache of Course objects held by an eagerly created singleton. addCourse appends
 * without checking for a duplicate id, getCourse scans in insertion order and returns the first
 * match or null, and clean empties the list.
 */
package com.tortavo.classmainsdk.data;

import com.tortavo.classmainsdk.bean.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程数据
 */

public class CourseDatas {
	private static CourseDatas instance=new CourseDatas();
	private List<Course> courseList = new ArrayList<Course>();

	public static CourseDatas getInstance() {
		return instance;
	}

	public void addCourse(String id,String name,String imgURl){
		Course c=new Course();
		c.setId(id);
		c.setName(name);
		c.setImgUrl(imgURl);
		courseList.add(c);
	}

	public Course getCourse(String id){
		for(Course c:courseList){
			if(c.getId().equals(id)){
				return c;
			}
		}
		return null;
	}

	public void clean(){
		courseList.clear();
	}
}
