/*
 * Holds rating counts for one auction ID. The counts are primitive longs that default to 0, while
 * auctionId stays null until set.
 */
package com.taobao.tae.openservice.domain;

public class OpenRateCountDO {
  private Long auctionId;
  private long goodCount;

  private long normalCount;

  private long badCount;

  private long total;

  public Long getAuctionId() {
    return auctionId;
  }

  public void setAuctionId(Long auctionId) {
    this.auctionId = auctionId;
  }

  public long getBadCount() {
    return badCount;
  }

  public void setBadCount(long badCount) {
    this.badCount = badCount;
  }

  public long getGoodCount() {
    return goodCount;
  }

  public void setGoodCount(long goodCount) {
    this.goodCount = goodCount;
  }

  public long getNormalCount() {
    return normalCount;
  }

  public void setNormalCount(long normalCount) {
    this.normalCount = normalCount;
  }

  public long getTotal() {
    return total;
  }

  /**
   * total is stored on its own, and nothing here sums the good, normal and bad counts, so callers
   * must keep them consistent.
   */
  public void setTotal(long total) {
    this.total = total;
  }

}
