<?php
/* Code shared by the local modules of the template: packaging puts it before each module's code. */
?>
