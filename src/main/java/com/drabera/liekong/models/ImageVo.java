/*
 * Holds six photo slots for one display: a show image, a card image, a head image and three life
 * images, numbered one to six across the field names. Slots are independent and start null, so a
 * caller filling only some leaves the rest null and checks each before use. Getters and setters
 * pass references through with no copy or validation.
 */
package com.drabera.liekong.models;

public class ImageVo {
	private ProductPhoto productSHOW_IMAGE1;
	private ProductPhoto productCARD_IMAGE2;
	private ProductPhoto productHEAD_IMAGE3;
	private ProductPhoto productLIFE_IMAGE4;
	private ProductPhoto productLIFE_IMAGE5;
	private ProductPhoto productLIFE_IMAGE6;
	public ProductPhoto getProductSHOW_IMAGE1() {
		return productSHOW_IMAGE1;
	}
	public void setProductSHOW_IMAGE1(ProductPhoto productSHOW_IMAGE1) {
		this.productSHOW_IMAGE1 = productSHOW_IMAGE1;
	}
	public ProductPhoto getProductCARD_IMAGE2() {
		return productCARD_IMAGE2;
	}
	public void setProductCARD_IMAGE2(ProductPhoto productCARD_IMAGE2) {
		this.productCARD_IMAGE2 = productCARD_IMAGE2;
	}
	public ProductPhoto getProductHEAD_IMAGE3() {
		return productHEAD_IMAGE3;
	}
	public void setProductHEAD_IMAGE3(ProductPhoto productHEAD_IMAGE3) {
		this.productHEAD_IMAGE3 = productHEAD_IMAGE3;
	}
	public ProductPhoto getProductLIFE_IMAGE4() {
		return productLIFE_IMAGE4;
	}
	public void setProductLIFE_IMAGE4(ProductPhoto productLIFE_IMAGE4) {
		this.productLIFE_IMAGE4 = productLIFE_IMAGE4;
	}
	public ProductPhoto getProductLIFE_IMAGE5() {
		return productLIFE_IMAGE5;
	}
	public void setProductLIFE_IMAGE5(ProductPhoto productLIFE_IMAGE5) {
		this.productLIFE_IMAGE5 = productLIFE_IMAGE5;
	}
	public ProductPhoto getProductLIFE_IMAGE6() {
		return productLIFE_IMAGE6;
	}
	public void setProductLIFE_IMAGE6(ProductPhoto productLIFE_IMAGE6) {
		this.productLIFE_IMAGE6 = productLIFE_IMAGE6;
	}
	
}
