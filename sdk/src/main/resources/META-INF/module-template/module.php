<?php
/* The module %s: its CSS rules name its class. Other classes that it may style: %s */
?>
<div class="module module-thirdparty %s">
</div>
