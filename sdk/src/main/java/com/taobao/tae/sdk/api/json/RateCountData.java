package com.taobao.tae.sdk.api.json;

/**
 * The rate counts of an item, as the rate centre answers them in JSON: {"data":{"count":{...}}}.
 */
public class RateCountData {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private Count count;

		public Count getCount() {
			return count;
		}

		public void setCount(Count count) {
			this.count = count;
		}
	}

	/** The good, normal and bad rates and their total. */
	public static class Count {

		private Long good;
		private Long normal;
		private Long bad;
		private Long total;

		public Long getGood() {
			return good;
		}

		public void setGood(Long good) {
			this.good = good;
		}

		public Long getNormal() {
			return normal;
		}

		public void setNormal(Long normal) {
			this.normal = normal;
		}

		public Long getBad() {
			return bad;
		}

		public void setBad(Long bad) {
			this.bad = bad;
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			this.total = total;
		}
	}
}
