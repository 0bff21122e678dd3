package com.autonavi.api.xishanju;

public class AMapTile {

	/**
	 * Drops digits past the sixth decimal, rounding toward zero: 116.3974289 becomes 116.397428
	 * and -0.0000015 becomes -0.000001. Values beyond about ±2147 overflow the int cast, so use it
	 * on degrees only.
	 */
	private static double truncate(double reference){
		return (int)(reference * 1E6) / 1E6;
	}

	/**
	  * @param center AMapLocation2D 经纬度坐标
	  * @return AMapLocation2D 坐标的墨卡托投影坐标
	*/
	private static AMapLocation2D toMercator(AMapLocation2D center){
		//先截断保留6位小数
		center = new AMapLocation2D(truncate(center.getLongtitude()), truncate(center.getLatitude()));
		
		// Longitude 180 maps to x = 20037508.34 m, and longitude 90 maps to 10018754.17.
		double xMercator = center.getLongtitude() * 20037508.34 / 180;
		double yMercator = Math.log(Math.tan((90 + center.getLatitude()) * Math.PI / 360)) / (Math.PI / 180) * 20037508.34 / 180;
		
		return new AMapLocation2D(xMercator, yMercator);
	}
	/**
	  * @param centerCoord AMapLocation2D 地图中心点
	  * @param userPoint AMapScreenPoint 屏幕上的点
	  * @param containerSize AMapContainerSize 地图框大小
	  * @param zoom int 当前地图级别
	  * @return AMapLocation2D 屏幕点对应的经纬度坐标
	*/
	
	public static AMapLocation2D getLocation2DFromScreenPoint(AMapLocation2D centerCoord, AMapScreenPoint userPoint, AMapContainerSize containerSize, int zoom){
		//将中心点坐标经度转换到墨卡托投影坐标
		AMapLocation2D centerCoordMercator = toMercator(centerCoord);
		
		//屏幕中心点相距窗口中心点XY方向像素差
		float deltaX = userPoint.getX() - (containerSize.getWidth() >> 1);
		float deltaY = userPoint.getY() - (containerSize.getHeight() >> 1);
		
		//计算这两点间的地面距离（米）(此公式在赤道时精度最高，两极时偏差较大)
		double resolution = (156543.0339  / (1 << zoom));
		
		// Resolution is metres per pixel: 156543.0339 at zoom 0, halving each level (about 152.87
		// at zoom 10). zoom must stay within 0..30 so that 1 << zoom stays positive. deltaY is
		// subtracted because screen Y grows downward.
		double xMercator = centerCoordMercator.getLongtitude() + deltaX * resolution;
		double yMercator = centerCoordMercator.getLatitude() - deltaY * resolution;
		
		AMapLocation2D mLocation2D = new AMapLocation2D(xMercator, yMercator);
		
		//转换成经纬度坐标
		float centerX = (float) (mLocation2D.getLongtitude() * 180 / 20037508.34);
		float centerY = (float) (mLocation2D.getLatitude() * 180 / 20037508.34);
		centerY = (float) (180 / Math.PI * (2 * Math.atan(Math.exp(centerY * Math.PI / 180)) - Math.PI / 2));

		return new AMapLocation2D(truncate(centerX), truncate(centerY));
	}

	/**
	  * @param location AMapLocation2D 经纬度中心点
	  * @param level int 地图级别
	  * @return 封装好的MapTileID
	*/
	public static AMapTileID getMapTileID(AMapLocation2D location, int level) {
		int tileSize = 256;//瓦片的像素大小
		
		//墨卡托坐标经纬度反算公式
		double y = Math.sin(location.getLatitude() * Math.PI / 180);  
		// At level 1, longitude 0 and latitude 0 give pixelX = pixelY = 256, which is tile (1, 1).
		// Latitude ±90 makes the log infinite.
		double pixelX = ((location.getLongtitude() + 180) / 360) * tileSize * Math.pow(2, level);  
		double pixelY = (0.5 - Math.log((1 + y) / (1 - y)) / (4 * Math.PI)) * tileSize * Math.pow(2, level);  
	
		//四舍五入到整像素
		pixelX = Math.round(pixelX);
		pixelY = Math.round(pixelY);
	
		//取整，tileX、tileY请求该Tile的位置，也可作为key存储
		int tileX = (int)Math.floor(pixelX / tileSize);
		// Rounding before the floor means a point within half a pixel of a tile edge falls into
		// the next tile.
		int tileY = (int)Math.floor(pixelY / tileSize);
	
		return new AMapTileID(tileX, tileY, level);
	}
	
	/**
	 * 根据当前中心点坐标、用户坐标，计算用户坐标点在地图上的屏幕坐标<br>
	 * 墨卡托投影计算公式<br>
	 * 
	 * @param centerCoord 中心点经纬度坐标
	 * @param userCoord 用户当前经纬度坐标
	 * @param containerSize 地图视图的size
	 * @param zoom int 地图级别
	 * @return AMapScreenPoint 用户坐标计算出的屏幕点
	 */
	
	public static AMapScreenPoint getScreenPointFromLocation2D(AMapLocation2D centerCoord, AMapLocation2D userCoord, AMapContainerSize containerSize, int zoom){
		
		//将中心点坐标经度转换到墨卡托投影坐标
		AMapLocation2D centerCoordMercator = toMercator(centerCoord);
		
		//用户当前点（待定位的点）
		AMapLocation2D userCoordMercator = toMercator(userCoord);

		double accuracyPerPixle = (156543.0339  / (1 << zoom));	//地图缩放一个单位级别，屏幕一个像素对应的精度（米）
		
		float x = (float) ((userCoordMercator.getLongtitude() - centerCoordMercator.getLongtitude()) / accuracyPerPixle  +  (containerSize.getWidth() >> 1));
		float y = (float) ((containerSize.getHeight() >> 1) - (userCoordMercator.getLatitude() - centerCoordMercator.getLatitude()) / accuracyPerPixle);
		
		// The int cast truncates toward zero, so points up to one pixel left of or above the view
		// also land on 0.
		return new AMapScreenPoint((int)x, (int)y);
	}

}
