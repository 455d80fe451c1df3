<%@ page contentType="text/html;charset=UTF-8" import="com.taobao.tae.design.rules.core.ProductRuleDO,com.taobao.tae.design.rules.core.PageRuleDO" %>
<% ProductRuleDO productRule = (ProductRuleDO) request.getAttribute("productRule"); %>
<html><head><title>Design rules of <%= productRule.getProductName() %></title></head><body>
<h1><%= productRule.getProductName() %> (<%= productRule.getProductId() %>)</h1>
<p>At most <%= productRule.getMaxPageNum() %> pages; home page <%= productRule.getHomePagePrototypeId() %></p>
<ul>
<% for (PageRuleDO pageRule : productRule.getPageRules()) { %>
  <li><a href="/design/rules/page/details?pid=<%= productRule.getProductId() %>&amp;ppid=<%= pageRule.getType() %>"><%= pageRule.getPageName() %></a></li>
<% } %>
</ul>
<p><a href="/design/rules/list">All design rules</a></p>
</body></html>
