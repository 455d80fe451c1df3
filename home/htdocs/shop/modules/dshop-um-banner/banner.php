<div class="module module-thirdparty dshop-um-banner">
  <h2><?php echo $_MODULE['title']; ?></h2>
</div>
