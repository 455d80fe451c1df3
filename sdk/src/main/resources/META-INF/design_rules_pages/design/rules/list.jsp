<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.taobao.tae.design.rules.core.ProductRuleDO" %>
<html><head><title>Design rules</title></head><body>
<h1>Design rules</h1>
<ul>
<% for (ProductRuleDO productRule : (List<ProductRuleDO>) request.getAttribute("productRulesList")) { %>
  <li><a href="/design/rules/details?pid=<%= productRule.getProductId() %>"><%= productRule.getProductName() %></a> (<%= productRule.getProductId() %>)</li>
<% } %>
</ul>
</body></html>
