<%@ page contentType="text/html;charset=UTF-8" import="com.taobao.tae.design.rules.core.*" %>
<% ProductRuleDO productRule = (ProductRuleDO) request.getAttribute("productRule");
   PageRuleDO pageRule = (PageRuleDO) request.getAttribute("pageRule"); %>
<html><head><title><%= pageRule.getPageName() %></title></head><body>
<h1><%= pageRule.getPageName() %> of <%= productRule.getProductName() %></h1>
<p>At most <%= pageRule.getMaxLayout() %> layouts and <%= pageRule.getMaxModule() %> modules</p>
<h2>Layouts</h2>
<ul>
<% for (LayoutRuleDO layoutRule : pageRule.getSupportLayouts()) { %>
  <li><%= layoutRule.getLayoutName() %>: at most <%= layoutRule.getMaxModule() %> modules</li>
<% } %>
</ul>
<h2>Modules</h2>
<ul>
<% for (ModuleRuleDO moduleRule : pageRule.getSupportModules()) { %>
  <li><a href="/design/rules/module/details?pid=<%= productRule.getProductId() %>&amp;ppid=<%= pageRule.getType() %>&amp;mpid=<%= moduleRule.getModulePrototypeId() %>"><%= moduleRule.getModuleName() %></a></li>
<% } %>
</ul>
<p><a href="/design/rules/details?pid=<%= productRule.getProductId() %>">All pages</a></p>
</body></html>
