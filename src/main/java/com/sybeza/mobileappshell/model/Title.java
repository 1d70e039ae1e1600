/*
 * Describes a header bar as three optional items (left, middle and right) plus two float
 * multipliers. Each Item carries a type, a display value, a drawable resource id, an event name
 * and a callback function name. Its predicates test the event against fixed names such as back,
 * home or speak to pick the behaviour. clone copies the Title and then each non-null item, so
 * editing an item on a copy leaves the original alone. Item.clone is a field-by-field copy, which
 * is enough because its fields are Strings and an int.
 */
package com.sybeza.mobileappshell.model;

import com.pelvobex.clientlib.model.BURes;

import java.io.Serializable;

public class Title implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private float pxMulriple;
	private float bpxMulriple;
	private Item left;
	private Item right;
	private Item mid;
	public Title() {
	}
	public Title(Item left, Item mid, Item right) {
		this.left = left;
		this.mid = mid;
		this.right = right;
	}
	public float getPxMulriple() {
		return pxMulriple;
	}
	public void setPxMulriple(float pxMulriple) {
		this.pxMulriple = pxMulriple;
	}
	public float getBpxMulriple() {
		return bpxMulriple;
	}
	public void setBpxMulriple(float bpxMulriple) {
		this.bpxMulriple = bpxMulriple;
	}
	public Item getLeft() {
		return left;
	}
	public void setLeft(Item left) {
		this.left = left;
	}
	public Item getMid() {
		return mid;
	}
	public void setMid(Item mid) {
		this.mid = mid;
	}
	public Item getRight() {
		return right;
	}
	public void setRight(Item right) {
		this.right = right;
	}
	//实现自己的Clone方法（深拷贝左、中、右项）
    public Object clone(){
    	Title o = null;  
        try{  
            // super.clone copies the floats and the item references; the item clones below replace
            // those shared references with copies.
            o = (Title)super.clone();  
            if(this.left!=null){
                o.left = (Item)this.left.clone(); 
            }
            if(this.right!=null){
                o.right = (Item)this.right.clone(); 
            }
            if(this.mid!=null){
                o.mid = (Item)this.mid.clone(); 
            }
        }catch(CloneNotSupportedException e) {  
            // On failure the stack trace is printed and null is returned; because Title implements
            // Cloneable, Object.clone does not throw here.
            e.printStackTrace();
        }  
        return o;  
    }
    public static class Item implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		/**
		 * Type that TitleItem gives its preset, locally built items.
		 */
		public static final String TYPE_LOCAL = "1";
		private String type;
		private String value;
		private String event;
		private String function;
		private int drawable;
		public Item() {
		}
		public Item(String value) {
			this.value = value;
		}
		public Item(String value, String event) {
			this.value = value;
			this.event = event;
		}
		public Item(String type, String value, int drawable, String event) {
			// Chains to the two-argument constructor, so value and event are set before type and
			// drawable.
			this(value, event);
			this.type = type;
			this.drawable = drawable;
		}
		public Item(String type, String value, int drawable, String event, String function) {
			this(type, value, drawable, event);
			this.function = function;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getEvent() {
			return this.event;
		}
		public void setEvent(String event) {
			this.event = event;
		}
		public String getFunction() {
			return function;
		}
		public void setFunction(String function) {
			this.function = function;
		}
		public int getDrawable() {
			return drawable;
		}
		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}
		public boolean showLeftMenu(){
			// Constant-first equals means a null event yields false for every predicate instead of
			// throwing.
			return "leftMenu".equals(this.event);
		}
		public boolean showRightMenu(){
			return "rightMenu".equals(this.event);
		}
		public boolean isBack(){
			return "back".equals(this.event);
		}
		public boolean isBackAndReload(){
			return "backAndReload".equals(this.event);
		}
		public boolean isSelectPos(){
			return "selectPos".equals(this.event);
		}
		public boolean isSpeak(){
			return "speak".equals(this.event);
		}
		public boolean isHome(){
			return "home".equals(this.event);
		}
		/**
		 * Returns the same field as getFunction.
		 */
		public String getCallbackFunction(){
			return this.function;
		}
		public BURes getValueRes() {
			return new BURes(null,this.value,1);
		}
		//实现自己的Clone方法  
        public Object clone(){
        	Item o = null;  
            try{  
                // A field-by-field copy of immutable Strings and an int, so the copy shares
                // nothing mutable with the original.
                o = (Item)super.clone();  
            }catch(CloneNotSupportedException e) {  
                e.printStackTrace();
            }  
            return o;  
        }
	}
	
}
